/*
 * Routes OkHttp results for two roles chosen by kind. With kind 3, the target is a SearchFragment:
 * its refresh flag is cleared, successful data is stored on the activity, and a refresh task is
 * posted to the UI thread. Any other kind treats the target as a CheckoutFragment: the save
 * response either shows the server's message as an error or starts a follow-up detail request with
 * an OrderDetailCallback. The target's class must match kind, or the cast throws
 * ClassCastException.
 */
package app.dispatch3

import android.app.Activity
import app.checkout.CheckoutFragment
import app.checkout.OrderDetailCallback
import app.xboard.ui.SearchRefreshTask
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callback; [kind] selects which role the instance plays and what [target] holds.
 */
@Suppress("UNCHECKED_CAST")
open class DispatchAdapter :
        Callback {
    /**
     * Fixed at construction; every value other than 3 takes the checkout branch in both callbacks.
     */
    @JvmField
    val kind: Int

    /**
     * Must hold a SearchFragment when kind is 3 and a CheckoutFragment otherwise.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    override fun onFailure(call: Call, e: IOException) {
        when (kind) {
            3 -> {
                // The loginRefreshing flag is cleared on both failure and response, so another search
                // can start.
                e.printStackTrace()
                (target as SearchFragment).loginRefreshing = false
            }
            else -> {
                e.printStackTrace()
                // A network failure on the checkout request still calls showProgress before the
                // error toast.
                val fragment = target as CheckoutFragment
                fragment.showProgress()
                // The activity is null once the fragment is detached, and the ?. call then skips
                // the toast.
                val activity: AbstractActivity<*>? = fragment.activity as MainActivity?
                activity?.showToaskError(fragment.getString(2131886214))
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (kind) {
            3 -> {
                val fragment = target as SearchFragment
                fragment.loginRefreshing = false
                // The body is read before the try block, so a missing body throws past the toast
                // handler. string() consumes the body, so it can be read only once.
                val body = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                try {
                    val gson: Gson = JsonUtil.gson
                    val res = gson.fromJson(body, Res::class.java)
                    if (res.success) {
                        val activity: AbstractActivity<*>? = fragment.activity as MainActivity?
                        if (activity != null) {
                            // res.data is serialized back to JSON and stored under the key
                            // "home_searchs".
                            val json = gson.toJson(res.data)
                            activity.updateXbData("home_searchs", json)
                        }
                        // OkHttp runs enqueued callbacks off the main thread, so the view refresh
                        // is posted with runOnUiThread.
                        val uiActivity: Activity? = fragment.activity as MainActivity?
                        uiActivity?.runOnUiThread(SearchRefreshTask(fragment, 4))
                    }
                } catch (e: Exception) {
                    val activity: AbstractActivity<*>? = fragment.activity as MainActivity?
                    activity?.showToaskError(fragment.getString(2131886563))
                }
            }
            else -> {
                val body = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                val fragment = target as CheckoutFragment
                fragment.showProgress()
                try {
                    val vo = JsonUtil.gson.fromJson(body, ResultVo::class.java)
                    val message = vo.message
                    // A non-empty message counts as an error, and the return skips the detail
                    // request.
                    if (message != null && message.length != 0) {
                        val activity: AbstractActivity<*>? = fragment.activity as MainActivity?
                        activity?.showToaskError(vo.message)
                        return
                    }
                    // Null data throws here, and the catch below turns that into the save-failed
                    // toast.
                    val orderId = vo.data!!.toString()
                    val template = fragment.apiUrls["detail"].toString()
                    val activity: AbstractActivity<*>? = fragment.activity as MainActivity?
                    val url: String? = activity?.getUrl()
                    // With a template of the form "%s/detail/%s", a url of "base" and an orderId
                    // of "42", the result is "base/detail/42". A null activity puts "null" in
                    // place of the url.
                    val detailUrl = String.format(template, url, orderId)
                    fragment.showProgress()
                    // The order id is passed on so the detail callback can use it with the
                    // fragment.
                    ApiClient.getJson(detailUrl, OrderDetailCallback(fragment, orderId))
                } catch (e: Exception) {
                    e.printStackTrace()
                    val activity: AbstractActivity<*>? = fragment.activity as MainActivity?
                    activity?.showToaskError("\u8ba2\u5355\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
                }
            }
        }
    }
}
