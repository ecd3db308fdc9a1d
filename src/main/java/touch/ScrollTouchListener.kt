package touch

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.xb.xboardnext.ui.kefu.MyKefu

/** Touching the message list puts the emoji panel and the keyboard away. */
class ScrollTouchListener(private val kind: Int, private val kefu: MyKefu) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            kefu.emojiLayout.visibility = View.GONE
            val imm = v.context.getSystemService(InputMethodManager::class.java)
            imm?.hideSoftInputFromWindow(v.windowToken, 0)
        }
        // The list still scrolls.
        return false
    }
}
