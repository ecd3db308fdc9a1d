package widgets

import android.view.View
import com.xb.xboardnext.ui.kefu.MyKefu

/** Scrolls the chat to its last message. */
class ScrollRunnable(private val navScroll: Boolean, private val kefu: MyKefu, private val kind: Int) : Runnable {

    override fun run() {
        // An older page (navScroll) is put on top, where the reader already is.
        if (!navScroll) {
            kefu.nestedScrollView.fullScroll(View.FOCUS_DOWN)
        }
    }
}
