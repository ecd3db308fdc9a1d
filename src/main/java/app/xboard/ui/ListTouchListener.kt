/*
 * Routes touch events on a list to the home fragment's swipe handler, with the panel's
 * rightTabLayout as the swiped layout; returning true tells Android the event was consumed.
 */
package app.xboard.ui

import android.view.MotionEvent
import android.view.View
import app.binding.HomeBinding

class ListTouchListener(
    private val owner: HomeFragment,
    private val panel: HomeBinding,
    private val kind: Int
) : View.OnTouchListener {

    /**
     * Every kind passes rightTabLayout and false to handleSwipe and returns its result.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return when (kind) {
            0 -> owner.handleSwipe(event, panel.rightTabLayout, false)
            1 -> owner.handleSwipe(event, panel.rightTabLayout, false)
            else -> owner.handleSwipe(event, panel.rightTabLayout, false)
        }
    }
}
