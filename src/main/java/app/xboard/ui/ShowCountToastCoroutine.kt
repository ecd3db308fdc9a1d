/*
 * Waits 500 ms, then shows a success toast with the option count filled into the update message,
 * and only then re-enables optionsContainer.
 */
package app.xboard.ui

import android.view.View
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import kotlinx.coroutines.delay

suspend fun showCountToastCoroutine(activity: MainActivity, fragment: HomeFragment, optionsContainer: View) {
    delay(500)
    activity.showToaskSuccess(fragment.getString(R.string.update_server_success).format(fragment.options.size))
    optionsContainer.isEnabled = true
}
