/*
 * Per-frame listener that moves the activity's indicator to the animated x offset and sizes it to
 * the chosen item's width minus 30. For example, a 120 px item gives 90 px. It also logs a
 * timestamp on every frame.
 */
package app.ui

import android.animation.ValueAnimator
import com.xb.xboardnext.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class WidthAnimatorUpdateListener(val activity: MainActivity, val itemIndex: Int) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        System.err.println("=========================333333 = " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
        activity.indicator.translationX = animation.animatedValue as Float

        val layoutParams = activity.indicator.layoutParams

        layoutParams.width = activity.items.get(itemIndex).width - 30

        // Assigning layoutParams back is what applies the new width, because changing the object
        // alone does not request a layout.
        activity.indicator.layoutParams = layoutParams
    }
}
