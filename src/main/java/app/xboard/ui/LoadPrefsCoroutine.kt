/*
 * Runs only when the activity has a non-empty URL. It fetches the subscription stored under
 * subListKey, where null prefs or a missing key skip the fetch. It then refreshes the list and
 * prints any refresh exception instead of rethrowing it.
 */
package app.xboard.ui

import android.content.SharedPreferences
import com.xb.xboardnext.MainActivity

suspend fun loadPrefsCoroutine(activity: MainActivity, prefs: SharedPreferences?, fragment: HomeFragment) {
    if (!activity.getUrl().isNullOrEmpty()) {
        val currentSub = prefs?.getString(fragment.subListKey, "") ?: ""
        if (currentSub.isNotEmpty()) {
            activity.fetchSubscription(currentSub)
        }
        try { fragment.refreshList(activity) } catch (e: Exception) { e.printStackTrace() }
    }
}
