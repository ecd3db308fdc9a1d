/*
 * Feeds touch events on a layout to the home fragment's swipe handler, passing false for kinds 0
 * and 1 and true for every other kind; returning true tells Android the event was consumed.
 */
package app.xboard.ui

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

class PanelTouchListener(
    private val owner: HomeFragment,
    private val layout: LinearLayout,
    private val kind: Int
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return when (kind) {
            0 -> owner.handleSwipe(event, layout, false)
            1 -> owner.handleSwipe(event, layout, false)
            2 -> owner.handleSwipe(event, layout, true)
            else -> owner.handleSwipe(event, layout, true)
        }
    }
}
