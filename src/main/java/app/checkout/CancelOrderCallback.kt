package app.checkout

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Answer to cancelOrder (closing the pay panel). The progress bar goes back either way; only a
 * refusal is shown, as the panel is already closed.
 */
class CancelOrderCallback(private val fragment: CheckoutFragment) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        fragment.showProgress()
        (fragment.activity as MainActivity?)?.showToaskError(fragment.getString(R.string.error_network))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        System.err.println("===onResponse\n$body")
        fragment.showProgress()
        try {
            val vo = JsonUtil.gson.fromJson(body, ResultVo::class.java)
            if (!vo.message.isNullOrEmpty()) {
                (fragment.activity as MainActivity?)?.showToaskError(vo.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
