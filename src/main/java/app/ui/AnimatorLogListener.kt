/*
 * Animator listener that acts only when the animation ends. It posts MainActivityTask with flag 0
 * to the UI thread, which hides the activity's progress bar, then prints a timestamped log line.
 */
package app.ui

import android.animation.Animator
import com.xb.xboardnext.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class AnimatorLogListener(val activity: MainActivity) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        activity.runOnUiThread(MainActivityTask(activity, 0))
        System.err.println("=========================444444 = " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
	}

    override fun onAnimationCancel(animator: Animator?) {
    }

    override fun onAnimationRepeat(animator: Animator?) {
    }
}
