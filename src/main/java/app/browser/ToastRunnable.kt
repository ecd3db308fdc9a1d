/*
 * Shows msg through ApiClient.activity's styled toasts: an error toast for kind 0 and a success
 * toast for any other kind.
 */
package app.browser

import android.widget.Toast
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.web.ApiClient

/** The browser's toasts in the app's style: 0 an error, 1 a success. */
class ToastRunnable(private val activity: WebActivity, private val msg: String, private val kind: Int) : Runnable {

    override fun run() {
        val main = ApiClient.activity
        if (main == null) {
            // With no main activity set, kind is ignored and a plain short system toast is shown.
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        } else if (kind == 0) {
            main.showToaskError(msg)
        } else {
            main.showToaskSuccess(msg)
        }
    }
}
