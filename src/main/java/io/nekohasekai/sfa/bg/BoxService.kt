/*
 * Drives the libbox core for the hosting Service through Stopped, Starting, Started and Stopping.
 * onStartCommand registers the close receiver and shows the notification, then creates and starts
 * the core on a worker thread. Results come back to the main thread through mainHandler, where
 * each status change or alert goes to every registered callback. stopService closes the core off
 * the main thread, and stopped() removes the receiver and notification before stopSelf.
 */
package io.nekohasekai.sfa.bg

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Runs the core for VPNService / ProxyService: on start it goes foreground, starts the core with the
 * selected profile's config and reports the status (or an alert) to the bound connections; it stops
 * on the SERVICE_CLOSE broadcast.
 */
class BoxService(private val service: Service) {

    companion object {
        const val ACTION_SERVICE_CLOSE = "io.nekohasekai.sfa.SERVICE_CLOSE"

        /** Asks the running service, if any, to stop. */
        @JvmStatic
        fun stop() {
            // setPackage keeps the broadcast inside this app, matching the receiver registered as
            // not exported.
            val app = Application.application
            app.sendBroadcast(Intent(ACTION_SERVICE_CLOSE).setPackage(app.packageName))
        }
    }

    /** What a bound ServiceConnection talks to (same process). */
    inner class Binder : android.os.Binder() {
        fun registerCallback(callback: ServiceConnection.Callback) {
            callbacks.add(callback)
            // A new callback gets the current status at once, so a late binder need not wait for
            // the next change.
            callback.onServiceStatusChanged(status)
        }

        fun unregisterCallback(callback: ServiceConnection.Callback) {
            callbacks.remove(callback)
        }
    }

    private val binder = Binder()
    private val notification = ServiceNotification(service)
    /**
     * CopyOnWriteArrayList lets callbacks be added or removed while setStatus iterates.
     */
    private val callbacks = CopyOnWriteArrayList<ServiceConnection.Callback>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var status = Status.Stopped
    private var boxService: io.nekohasekai.libbox.BoxService? = null
    private var receiverRegistered = false
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stopService()
        }
    }

    fun onBind(): android.os.Binder = binder

    fun onStartCommand(): Int {
        // A start while running or stopping is ignored; START_NOT_STICKY keeps the system from
        // restarting a killed service.
        if (status != Status.Stopped) return Service.START_NOT_STICKY
        setStatus(Status.Starting)
        ContextCompat.registerReceiver(
            service, receiver, IntentFilter(ACTION_SERVICE_CLOSE), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        receiverRegistered = true
        // A missing profile still shows the notification, with an empty name; the worker thread
        // then fails with CreateService.
        val profile = ProfileManager.get(Settings.selectedProfile)
        notification.show(profile?.name ?: "")
        thread {
            val box = try {
                Libbox.newService(File(checkNotNull(profile) { "profile not found" }.typed.path).readText())
            } catch (e: Exception) {
                return@thread fail(Alert.CreateService, e.message)
            }
            try {
                box.start()
            } catch (e: Exception) {
                // The half-started core is closed before reporting, and a failure to close is
                // ignored.
                runCatching { box.close() }
                return@thread fail(Alert.StartService, e.message)
            }
            // boxService and status are written only on the main thread.
            mainHandler.post {
                boxService = box
                setStatus(Status.Started)
            }
        }
        return Service.START_NOT_STICKY
    }

    private fun stopService() {
        // Only a started core is stopped; a close broadcast during Starting is ignored.
        if (status != Status.Started) return
        setStatus(Status.Stopping)
        val box = boxService
        boxService = null
        thread {
            runCatching { box?.close() }
            mainHandler.post { stopped() }
        }
    }

    fun onDestroy() {
        boxService?.let { runCatching { it.close() } }
        boxService = null
        unregisterReceiver()
    }

    private fun unregisterReceiver() {
        // The flag keeps a second unregister from throwing, since both stopped() and onDestroy
        // call this.
        if (receiverRegistered) {
            service.unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    private fun fail(alert: Alert, message: String?) {
        mainHandler.post {
            // Status turns Stopped before the alert, so callbacks see the stop first.
            stopped()
            callbacks.forEach { it.onServiceAlert(alert, message) }
        }
    }

    private fun stopped() {
        unregisterReceiver()
        notification.close()
        setStatus(Status.Stopped)
        service.stopSelf()
    }

    private fun setStatus(status: Status) {
        this.status = status
        callbacks.forEach { it.onServiceStatusChanged(status) }
    }
}
