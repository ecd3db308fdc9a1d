package app.dispatch2

import android.widget.Button
import app.invite.InviteFragment
import app.invite.WalletCallback
import app.invite.WalletTask
import app.util.AppFormats
import app.work.DispatchTask
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Answer to the invite page's transfer (commission to balance) or withdraw request. A non-empty
 * message is the refusal and is shown; otherwise a transfer fetches the user info again, a withdraw
 * is saved as a withdraw order on the conf server (params: its method and account), and the dialog
 * is closed through its cancel button while the page fetches its data again (DispatchTask 15).
 */
class WithdrawCallback(
    private val fragment: InviteFragment,
    private val isTransfer: Boolean,
    private val params: LinkedHashMap<String, Any>,
    private val cancelButton: Button
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        (fragment.activity as MainActivity?)?.showToaskError(fragment.getString(R.string.error_network))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        System.err.println("===onResponse\n$body")
        val activity = fragment.activity as MainActivity? ?: return
        try {
            val vo = JsonUtil.gson.fromJson(body, ResultVo::class.java)
            if (!vo.message.isNullOrEmpty()) {
                activity.showToaskError(vo.message)
                return
            }
            activity.showToaskSuccess(if (isTransfer) "转入成功" else "提现申请已提交")
            if (isTransfer) {
                // The balance changed: the user info (home_info, MainActivity.balance) is fetched again.
                WalletTask(fragment, 4).run()
            } else {
                // The conf server keeps the request as a withdraw order for the whole commission;
                // its answer is not read, it only fetches the page again (WalletCallback 0).
                val order = mapOf(
                    "email" to activity.loginVo?.email,
                    "method" to params["withdraw_method"],
                    "account" to params["withdraw_account"],
                    "payLimit" to AppFormats.formatPrice(fragment.stat[4].toDouble())
                )
                ApiClient.postJson(String.format(fragment.apiUrls["orderSave"].toString(), activity.getUrl()), JsonUtil.gson.toJson(order), WalletCallback(fragment, 0))
            }
            activity.runOnUiThread(DispatchTask(15, cancelButton, fragment))
        } catch (e: Exception) {
            e.printStackTrace()
            activity.showToaskError(fragment.getString(R.string.error_request))
        }
    }
}
