/*
 * Per-frame listener that slides a layout horizontally by the animated fraction of its own width.
 * Mode 0 moves it left and any other mode moves it right, so 0.5 of 300 px gives -150 or 150.
 */
package app.ui

import android.animation.ValueAnimator
import android.widget.LinearLayout

internal class TranslationUpdateListener(val layout: LinearLayout, val mode: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when(mode) {

            0 -> {
                layout.translationX = -(animation.animatedValue as Float) * layout.width

            }

            else -> {
                layout.translationX = (animation.animatedValue as Float) * layout.width
            }
        }
    }

}
