package app.xboard.ui

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

/** Forwards touches to the owner together with whichever layout is visible. */
class TouchListener(private val owner: HomeFragment, private val leftLayout: LinearLayout, private val rightLayout: LinearLayout) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // rightLayout is chosen whenever leftLayout is not VISIBLE, including INVISIBLE.
        val visibleLayout = if (leftLayout.visibility == View.VISIBLE) leftLayout else rightLayout
        // The event must be non-null; !! throws otherwise.
        return owner.handleSwipe(event!!, visibleLayout, true)
    }
}
