/*
 * Hands OptionsLoadRunnable to runOnUiThread and returns without awaiting it.
 */
package app.xboard.ui

import com.xb.xboardnext.MainActivity

suspend fun activityUiCoroutine(activity: MainActivity, fragment: HomeFragment) {
    activity.runOnUiThread(OptionsLoadRunnable(activity, fragment))
}
