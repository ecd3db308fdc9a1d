/*
 * Per-frame listener that slides the top layout up by the animated fraction of the three layouts'
 * combined height and keeps the bottom layout 2 px above it. It hides fadeLayout past 0.4 while
 * flagHolder is still false.
 */
package app.ui

import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class SlideFadeUpdateListener(
    val topLayout: LinearLayout,
    val midLayout: LinearLayout,
    val bottomLayout: LinearLayout,
    val flagHolder: Ref.BooleanRef,
    val fadeLayout: LinearLayout
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // At value 0.5 with heights 100, 50 and 50, the top layout moves to -100 and the bottom
        // layout to -102.
        topLayout.translationY = -(animation.animatedValue as Float) *
                (topLayout.height + midLayout.height + bottomLayout.height)
        bottomLayout.translationY = topLayout.translationY - 2

        if (animation.animatedValue as Float > 0.4 && !flagHolder.element) {
            fadeLayout.visibility = View.GONE
        }

        // Once the flag is true, later frames no longer hide fadeLayout.
        if(animation.animatedValue as Float > 0.65 && !flagHolder.element){
            flagHolder.element = true
        }
    }
}
