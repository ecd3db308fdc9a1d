/*
 * Detects MIUI by reading a system property through reflection and opens the system's own
 * permission editor for the calling app.
 */
package io.nekohasekai.sfa.utils

import android.app.Activity
import android.content.Intent

object MIUIUtils {

    /** MIUI sets ro.miui.ui.version.name; other systems leave it empty. */
    fun isMIUI(): Boolean = runCatching {
        // SystemProperties is a hidden class, so it is reached by reflection; any failure (missing
        // class or method, wrong type) falls back to false through getOrDefault.
        val get = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
        !(get.invoke(null, "ro.miui.ui.version.name") as String?).isNullOrEmpty()
    }.getOrDefault(false)

    /** MIUI's own permission page of this app. */
    fun openPermissionSettings(activity: Activity) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.setClassName(
            "com.miui.securitycenter",
            "com.miui.permcenter.permissions.PermissionsEditorActivity"
        )
        // The editor shows the permissions of whichever package is passed here.
        intent.putExtra("extra_pkgname", activity.packageName)
        activity.startActivity(intent)
    }
}
