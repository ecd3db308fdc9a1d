package app.checkout

import android.view.View
import com.xb.xboardnext.MainActivity

/**
 * Plan page work for the UI thread. Mode 0 redraws the page from the stored data and stops the
 * refresh spinner and the progress bar; any other mode asks for a login.
 */
class UiTask(private val fragment: PlanFragment, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                fragment.rebuildUi()
                // The views exist only once onCreateView ran with an activity.
                try {
                    fragment.refreshLayout.isRefreshing = false
                    fragment.progressBar.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> (fragment.activity as MainActivity?)?.checkLoginState()
        }
    }
}
