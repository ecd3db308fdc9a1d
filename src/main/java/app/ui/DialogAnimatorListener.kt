/*
 * Swaps a popup's content when an animator ends. It hides three layouts, then starts two 500 ms
 * animations from 0 to 1 that drive the remark layout and the remark hint through
 * LayoutUpdateListener modes 0 and 1. mark_edit gets its RemarkClickListener only when this runs,
 * so it has no such click handler before the first animation ends.
 */
package app.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R

import screens.PopupDialog

class DialogAnimatorListener(
    val firstLayout: LinearLayout,
    val secondLayout: LinearLayout,
    val thirdLayout: LinearLayout,
    val activity: MainActivity,
    val dialog: PopupDialog
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        firstLayout.visibility = View.GONE
        secondLayout.visibility = View.GONE
        thirdLayout.visibility = View.GONE

        // All four views are looked up in the popup dialog itself, not in the three layouts passed
        // in.
        val markEdit = dialog.findViewById<LinearLayout>(R.id.mark_edit)
        val remarkLayout = dialog.findViewById<LinearLayout>(R.id.remark_layout)
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.addUpdateListener(LayoutUpdateListener(remarkLayout, 0))
        animator.duration = 500L
        animator.addListener(com.google.android.material.timepicker.e_2(1))
        animator.start()

        val remarkHint = dialog.findViewById<LinearLayout>(R.id.remark_hint)
        val animator2 = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator2.addUpdateListener(LayoutUpdateListener(remarkHint, 1))
        animator2.duration = 500L
        animator2.addListener(D3.c_2(8, markEdit))
        animator2.start()

        markEdit.setOnClickListener(
            RemarkClickListener(markEdit, dialog, activity, 0)
        )
    }
}
