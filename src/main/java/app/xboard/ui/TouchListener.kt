package app.xboard.ui

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

/** Forwards touches to the owner together with whichever layout is visible. */
class TouchListener(private val owner: HomeFragment, private val layoutVp2: LinearLayout, private val layoutVp3: LinearLayout) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // layoutVp3 is chosen whenever layoutVp2 is not VISIBLE, including INVISIBLE.
        val svp = if (layoutVp2.visibility == View.VISIBLE) layoutVp2 else layoutVp3
        // The event must be non-null; !! throws otherwise.
        return owner.handleSwipe(event!!, svp, true)
    }
}
