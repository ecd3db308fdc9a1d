/*
 * Keeps the app's settings in the settings preferences and picks the service. rebuildServiceMode
 * reads the selected profile's config and sets serviceMode to vpn when it has a tun inbound.
 * serviceClass maps that mode to VPNService or ProxyService for ServiceConnection.
 */
package io.nekohasekai.sfa.database

import android.content.Context
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.bg.ProxyService
import io.nekohasekai.sfa.bg.VPNService
import org.json.JSONObject
import java.io.File

object Settings {
    const val SERVICE_MODE_VPN = "vpn"
    const val SERVICE_MODE_NORMAL = "normal"

    private val preferences get() = Application.application.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** -1: none. */
    var selectedProfile: Long
        get() = preferences.getLong("selected_profile", -1L)
        set(value) = preferences.edit().putLong("selected_profile", value).apply()

    var serviceMode: String
        get() = preferences.getString("service_mode", SERVICE_MODE_VPN)!!
        set(value) = preferences.edit().putString("service_mode", value).apply()

    /** When off, the service starts without the notification permission. */
    val dynamicNotification: Boolean
        get() = preferences.getBoolean("dynamic_notification", true)

    /** The selected profile's config asks for a VPN when it has a tun inbound; true if the mode changed. */
    fun rebuildServiceMode(): Boolean {
        val newMode = if (needVPNService()) SERVICE_MODE_VPN else SERVICE_MODE_NORMAL
        if (serviceMode == newMode) return false
        serviceMode = newMode
        return true
    }

    private fun needVPNService(): Boolean {
        val profile = ProfileManager.get(selectedProfile) ?: return false
        // An unreadable file or invalid JSON gives null and so normal mode, as does a config
        // without inbounds.
        val inbounds = runCatching { JSONObject(File(profile.typed.path).readText()).optJSONArray("inbounds") }
            .getOrNull() ?: return false
        // Example: inbounds [{type: mixed}, {type: tun}] gives true at index 1; entries that are
        // not objects are skipped.
        return (0 until inbounds.length()).any { inbounds.optJSONObject(it)?.optString("type") == "tun" }
    }

    /**
     * Any mode other than vpn selects ProxyService.
     */
    fun serviceClass(): Class<*> =
        if (serviceMode == SERVICE_MODE_VPN) VPNService::class.java else ProxyService::class.java
}
