/*
 * Handles dialog button presses by kind and ignores which button index was pressed. Kinds 0 and 1
 * lead the user to location permissions, either through MainActivity's permission launchers or
 * through system settings screens. Any other kind clears a support chat. It merges the chat's user
 * and service parameters into one request body, shows its progress bar and sends a deleteAll
 * request through ApiClient.deleteJson, whose result goes to DeleteCallback.
 */
package app.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

import chat.DeleteCallback

import io.nekohasekai.sfa.ktx.errorDialogBuilder
import io.nekohasekai.sfa.utils.MIUIUtils

class DialogClickListener(
    val kind: Int,
    val target: Any
) : DialogInterface.OnClickListener {

    // DialogInterface.OnClickListener
    override fun onClick(dialogInterface: DialogInterface, value1: Int) {
        when (kind) {
            0 -> {
                (target as MainActivity).backgroundLocationLauncher
                    .launch("android.permission.ACCESS_BACKGROUND_LOCATION")
                return
            }

            1 -> {
                val mainActivity = target as MainActivity
                // On API 23 and above the runtime permission request is used, and older versions
                // go to a settings screen instead.
                if (Build.VERSION.SDK_INT >= 23) {
                    mainActivity.fineLocationLauncher.launch("android.permission.ACCESS_FINE_LOCATION")
                    return
                }
                if (MIUIUtils.isMIUI()) {
                    try {
                        MIUIUtils.openPermissionSettings(mainActivity)
                        return
                    } catch (unused: Exception) {
                        // Fall back to the app details settings below
                    }
                }
                try {
                    // Opens this app's details page in system settings, and any failure is shown
                    // in an error dialog.
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.setData(Uri.parse("package:" + mainActivity.packageName))
                    mainActivity.startActivity(intent)
                } catch (exception0: Exception) {
                    mainActivity.errorDialogBuilder(exception0).show()
                }
                return
            }

            else -> {
                val myKefu = target as MyKefu
                val hashMap0 = HashMap<String, Any?>()
                // Service parameters are added after user parameters, so a key present in both
                // keeps the service value.
                hashMap0.putAll(myKefu.userParams)
                hashMap0.putAll(myKefu.serviceParams)
                myKefu.progressBar2.visibility = View.VISIBLE
                val str1 = myKefu.apiPaths["deleteAll"] as String?
                val str2 = (if (str1 != null) {
                    // The deleteAll path is a format template, and its placeholder takes the base
                    // URL.
                    String.format(str1, myKefu.mainActivity.getUrl())
                } else {
                    null
                }).toString()
                ApiClient.deleteJson(str2, JsonUtil.gson.toJson(hashMap0), DeleteCallback(myKefu, 1))
            }
        }
    }
}
