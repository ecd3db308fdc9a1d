package chat

import com.xb.xboardnext.ui.kefu.MyKefu

/** Lays the message list out again after its rows were replaced. */
class RefreshRunnable(private val kefu: MyKefu, private val kind: Int) : Runnable {

    override fun run() {
        kefu.chatContent.requestLayout()
        kefu.chatContent.invalidate()
    }
}
