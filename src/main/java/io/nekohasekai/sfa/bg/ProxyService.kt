package io.nekohasekai.sfa.bg

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The service of the "normal" mode (a config without a tun inbound). */
class ProxyService : Service() {
    private val service = BoxService(this)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = service.onStartCommand()

    override fun onBind(intent: Intent): IBinder = service.onBind()

    override fun onDestroy() {
        service.onDestroy()
        super.onDestroy()
    }
}
