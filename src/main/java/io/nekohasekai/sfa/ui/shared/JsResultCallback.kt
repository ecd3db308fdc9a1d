package io.nekohasekai.sfa.ui.shared

import android.webkit.ValueCallback
import androidx.fragment.app.Fragment
import app.util.ApiEndpoints
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Receives the value of a script run in the hidden WebView. Kind 1: the coupon a notice carries
 * (as JSON) is saved for the user through the conf server, and whether it was taken is shown.
 */
class JsResultCallback(val kind: Int, val target: Any) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        System.err.println("=====JsResultCallback $kind : $value")
        // The script yields "null" when it has nothing to give.
        if (kind != 1 || value == null || value == "null") return
        val activity = (target as Fragment).activity as MainActivity? ?: return
        ApiClient.postJson(String.format(ApiEndpoints.couponSaveUrl, activity.getUrl()), value, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                activity.showToaskError(activity.getString(R.string.error_network))
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val res = JsonUtil.gson.fromJson(response.body!!.string(), Res::class.java)
                    activity.showToask(if (res.success) "领取成功" else "领取失败")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
