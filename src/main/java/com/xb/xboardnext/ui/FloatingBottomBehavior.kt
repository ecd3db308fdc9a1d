/*
 * CoordinatorLayout behavior that links the dock view to the bottomAppBar and, on its first layout
 * pass, fixes the child's width at a quarter of the parent's width.
 */
package com.xb.xboardnext.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.xb.xboardnext.R

/**
 * 底部Dock栏的外观
 */
class FloatingBottomBehavior(context: Context, attrs: AttributeSet) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    var dockWidth = 0
    /**
     * Set after the first sizing, so later parent size changes leave the width unchanged.
     */
    var sized = false

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency.id == R.id.bottomAppBar
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return true
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        if (!sized) {
            val parentWidth = parent.width
            // For example, a 1080 px parent gives 270 px.
            dockWidth = (parentWidth * 0.25).toInt()
            val params = child.layoutParams as CoordinatorLayout.LayoutParams
            params.width = dockWidth
            child.layoutParams = params
            sized = true
        }
        // Returning false lets CoordinatorLayout lay the child out itself with the updated params.
        return false
    }
}
