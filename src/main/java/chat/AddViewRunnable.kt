package chat

import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog

/** Appends a message the user has just sent and scrolls to it. */
class AddViewRunnable(private val kefu: MyKefu, private val log: ChatLog, private val kind: Int) : Runnable {

    override fun run() {
        kefu.addLogView(log, null)
        kefu.scrollToBottom(kefu, false)
    }
}
