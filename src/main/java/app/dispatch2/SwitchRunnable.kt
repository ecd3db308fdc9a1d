/*
 * Wraps a kind code and a target as a no-argument function that posts UI work. Kind 13 queues two
 * login tasks, kind 14 one about-screen action, and other kinds return null.
 */
package app.dispatch2

import app.about.AboutFragment
import app.about.ActivityAction
import app.xboard.ui.LoginActivityTask
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.LoginActivity

class SwitchRunnable(val kind: Int, val target: Any?) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        13 -> {
            target as LoginActivity
            // Task 1 is queued before task 0.
            target.runOnUiThread(LoginActivityTask(target, 1))
            target.runOnUiThread(LoginActivityTask(target, 0))
            Unit
        }
        14 -> {
            // When the fragment has no activity, nothing is posted.
            target as AboutFragment
            (target.activity as MainActivity?)?.runOnUiThread(ActivityAction(target, 0))
            Unit
        }
        else -> null
    }
}
