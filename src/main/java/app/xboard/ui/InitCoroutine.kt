/*
 * Asks the activity to reconnect its service; runCatching catches any exception and drops it.
 */
package app.xboard.ui

import com.xb.xboardnext.MainActivity

suspend fun initCoroutine(activity: MainActivity) {
    runCatching {
        activity.reconnectService()
    }
}
