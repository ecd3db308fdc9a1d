package app.dispatch2

import android.widget.Button
import app.invite.InviteFragment
import app.work.DispatchTask
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Answer to the invite page's transfer (commission to balance) or withdraw request. A non-empty
 * message is the refusal and is shown; otherwise the dialog is closed through its cancel button
 * and the page fetches its data again (DispatchTask 15).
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
            activity.runOnUiThread(DispatchTask(15, cancelButton, fragment))
        } catch (e: Exception) {
            e.printStackTrace()
            activity.showToaskError(fragment.getString(R.string.error_request))
        }
    }
}
