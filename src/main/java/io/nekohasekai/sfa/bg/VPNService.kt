package io.nekohasekai.sfa.bg

import android.content.Intent
import android.net.VpnService
import android.os.IBinder

/** The service of the "vpn" mode (a config with a tun inbound). */
class VPNService : VpnService() {
    private val service = BoxService(this)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = service.onStartCommand()

    override fun onBind(intent: Intent): IBinder? =
        if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else service.onBind()

    override fun onDestroy() {
        service.onDestroy()
        super.onDestroy()
    }
}
