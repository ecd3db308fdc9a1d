/*
 * Switches the bottom dock to a tapped item and plays a ripple over it. A repeat tap on the
 * selected index does nothing; otherwise the indicator moves, the index is stored, and a temporary
 * circle view is added to the dock and animated away.
 */
package app.xboard.ui

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.work.DispatchTask
import com.xb.xboardnext.ui.BottomDockView

class DockClickListener(
    private val dock: BottomDockView,
    private val index: Int,
    private val target: View
) : View.OnClickListener {

    override fun onClick(view: View) {
        val initialIndex: Int = BottomDockView.INITIAL_INDEX
        if (index == dock.selectedIndex) {
            return
        }
        dock.moveIndicator(index, true)
        dock.selectedIndex = index
        // Expanding, fading circle centred on the tapped item
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setShape(GradientDrawable.OVAL)
        gradientDrawable.setColor(872415231)
        gradientDrawable.setSize(200, 200)
        gradientDrawable.setAlpha(180)
        val ripple = View(dock.getContext())
        ripple.setBackground(gradientDrawable)
        val parent = target.getParent() as LinearLayout
        parent.indexOfChild(target)
        val layoutParams = FrameLayout.LayoutParams(200, 200)
        // Offsets of 100 centre the 200 px circle: an item 120 wide at left 240 gives 60 + 240 -
        // 100 = 200, so the circle spans 200 to 400 around the item's centre at 300.
        layoutParams.leftMargin = (target.getWidth() / 2) + target.getLeft() - 100
        layoutParams.topMargin = (dock.getHeight() / 2) - 100
        dock.addView(ripple, layoutParams)
        ripple.animate().scaleX(3.0f).scaleY(3.0f).alpha(0.0f).setDuration(550L)
            .withEndAction(DispatchTask(8, dock, ripple))
            .start()
    }
}
