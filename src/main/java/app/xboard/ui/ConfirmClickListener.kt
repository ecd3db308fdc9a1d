/*
 * Handles the two confirm buttons of the home screen. Both refuse with a warning toast when the
 * subscription URL is empty or no profile or option is selected. Otherwise they disable the tapped
 * view, rewrite the stored options, tint the status bar, reload the options and launch a toast
 * coroutine on the main thread. Kind 0 discards the stored options and home_sub_content, while
 * every other kind keeps the options but sets each num to 999 before saving them.
 */
package app.xboard.ui

import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfirmClickListener(
    private val activity: MainActivity,
    private val owner: HomeFragment,
    private val prefs: SharedPreferences?,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val url = activity.getUrl()
                if (url == null || url.length == 0) {
                    activity.showToaskWarning(owner.getString(R.string.sub_url_empty))
                } else if (Settings.selectedProfile < 0 || owner.options.isEmpty()) {
                    activity.showToaskWarning(owner.getString(R.string.no_select))
                } else {
                    view.isEnabled = false
                    // With null prefs every edit is skipped, but the reload and the toast still
                    // run.
                    val editor = prefs?.edit()
                    editor?.remove(owner.optionsKey)
                    editor?.remove("home_sub_content")
                    editor?.apply()
                    activity.setStatusBarColor(R.color.status_color, true)
                    owner.loadOptions(activity)
                    CoroutineScope(Dispatchers.Main).launch {
                        showSuccessToastCoroutine(activity, owner, view)
                    }
                }
            }
            else -> {
                val url = activity.getUrl()
                if (url == null || url.length == 0) {
                    activity.showToaskWarning(owner.getString(R.string.sub_url_empty))
                } else if (Settings.selectedProfile < 0 || owner.options.isEmpty()) {
                    activity.showToaskWarning(owner.getString(R.string.no_select))
                } else {
                    view.isEnabled = false
                    for (opt in owner.options) {
                        opt.num = 999
                    }
                    val editor = prefs?.edit()
                    // The whole list is serialised with Gson under optionsKey, so the 999 values
                    // replace the stored ones.
                    editor?.putString(owner.optionsKey, Gson().toJson(owner.options))
                    editor?.apply()
                    activity.setStatusBarColor(R.color.status_color, true)
                    owner.loadOptions(activity)
                    CoroutineScope(Dispatchers.Main).launch {
                        showCountToastCoroutine(activity, owner, view)
                    }
                }
            }
        }
    }
}
