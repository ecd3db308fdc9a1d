/*
 * Suspending routine that rebuilds the service mode from settings and reconnects the activity's
 * service connection. It then starts the configured service in the foreground on the main thread.
 */
package app.ui

import android.content.Intent
import androidx.core.content.ContextCompat
import com.xb.xboardnext.MainActivity
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ServiceStartCoroutine(activity: MainActivity) {

    val started: Boolean = Settings.rebuildServiceMode()

    // The service connection is reconnected on every start: stopService() unbinds it, and a changed
    // mode (started) needs the other service class.
    activity.serviceConnection.reconnect()

    if (Settings.serviceMode == "vpn") {

        val prepared: Boolean = withContext(
            Dispatchers.Main,
            PrepareVpnCoroutine(activity, null) as suspend CoroutineScope.() -> Boolean
        )

        // When the VPN preparation coroutine returns true, the function returns here and no
        // service is started.
        if (prepared) {

            return
        }
    }

    val serviceIntent = Intent(Application.application, Settings.serviceClass())

    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

    // The start call always runs on Dispatchers.Main, whichever dispatcher the caller uses.
    withContext(Dispatchers.Main) {
        ContextCompat.startForegroundService(Application.application, serviceIntent)
    }
}
