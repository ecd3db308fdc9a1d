/*
 * Both outcomes of the order-detail request reset the progress bar before anything else. A network
 * failure shows the network error toast, and a reply that cannot be handled shows a fixed error
 * toast.
 */
package app.checkout

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.OrderVo
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Order detail of a just saved order: it becomes the page's orderData, then the order is sent to
 * checkout with the selected payment.
 */
class OrderDetailCallback(val fragment: CheckoutFragment, val orderId: String) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        fragment.showProgress()
        (fragment.activity as MainActivity?)?.showToaskError(fragment.getString(R.string.error_network))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        System.err.println("===onResponse\n" + body)
        fragment.showProgress()
        try {
            val gson = JsonUtil.gson
            val result = gson.fromJson(body, ResultVo::class.java)
            // result.data is serialized back to JSON and parsed again so that the generic data
            // field becomes an OrderVo.
            fragment.orderData = gson.fromJson(gson.toJson(result.data), OrderVo::class.java)
            CheckoutFragment.submitCheckout(fragment, orderId)
        } catch (e: Exception) {
            // Reached on a malformed body, a null parse result or an exception thrown by
            // submitCheckout.
            e.printStackTrace()
            (fragment.activity as MainActivity?)?.showToaskError("订单保存成功，但订单详情查询失败，请前往【订单】进行操作")
        }
    }
}
