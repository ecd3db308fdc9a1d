/*
 * Per-frame listener that moves only the top layout upward by the animated fraction of the three
 * layouts' total height. A value of 1 lifts it by their full height.
 */
package app.ui

import android.animation.ValueAnimator
import android.widget.LinearLayout

internal class SlideUpdateListener(
    val topLayout: LinearLayout,
    val midLayout: LinearLayout,
    val bottomLayout: LinearLayout
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        topLayout.translationY = -(animation.animatedValue as Float) *
                (topLayout.height + midLayout.height + bottomLayout.height)
    }
}
