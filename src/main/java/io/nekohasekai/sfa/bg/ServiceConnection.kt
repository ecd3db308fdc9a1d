/*
 * Binds to the service class chosen by Settings.serviceMode and registers the callback on its
 * in-process Binder. disconnect unregisters and unbinds, and reconnect does both, so a mode change
 * rebinds to the other service.
 */
package io.nekohasekai.sfa.bg

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Settings

/** Binds to the service of the current mode and hands its status and alerts to the callback. */
class ServiceConnection(
    private val context: Context,
    private val callback: Callback,
) : android.content.ServiceConnection {

    interface Callback {
        fun onServiceStatusChanged(status: Status)
        /**
         * Empty by default, so callers need only handle status.
         */
        fun onServiceAlert(type: Alert, message: String?) {}
    }

    private var binder: BoxService.Binder? = null
    private var bound = false

    fun connect() {
        bound = context.bindService(Intent(context, Settings.serviceClass()), this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect() {
        binder?.unregisterCallback(callback)
        binder = null
        // runCatching absorbs the exception unbindService throws when the connection is no longer
        // registered.
        if (bound) runCatching { context.unbindService(this) }
        bound = false
    }

    fun reconnect() {
        disconnect()
        connect()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        binder = (service as? BoxService.Binder)?.also { it.registerCallback(callback) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        binder = null
    }
}
