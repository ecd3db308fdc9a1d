/*
 * Handles the asynchronous OkHttp result of two kinds of request. When kind is 13 it reports a
 * login-screen request to a LoginActivity; any other kind reports a checkout request to a
 * CheckoutFragment. The constructor stores kind and two untyped payloads, and the callbacks cast
 * first to the screen and, on a response, second to a String. Response bodies are parsed with the
 * shared JsonUtil Gson into ResultVo, and checkout bodies may be parsed again into PayResVo. UI
 * work is posted with runOnUiThread through LoginActivityTask, ViewRunnable and PayResultTask.
 */
package app.compat2

import android.app.Activity
import app.checkout.CheckoutFragment
import app.checkout.PayResultTask
import app.checkout.ViewRunnable
import app.xboard.ui.LoginActivityTask
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.LoginActivity
import com.xb.xboardnext.vo.OrderVo
import com.xb.xboardnext.vo.PayResVo
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callback of the login and checkout requests, chosen by kind. Each branch casts first and
 * second to the types it expects, so a mismatched pair fails with ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class MultiRoleHolder : Callback {
    // Selects which of the roles below this instance plays
    @JvmField
    val kind: Int

    /**
     * Holds the screen to report to: a LoginActivity for kind 13, otherwise a CheckoutFragment.
     */
    @JvmField
    var first: Any? = null

    /**
     * Holds a String that is read only in onResponse: for kind 13 the request type compared with
     * "send", "reg" and "pwd", otherwise the pay type handed to PayResultTask.
     */
    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    override fun onFailure(
        call: Call,
        e: IOException
    ) {
        // Only 13 is matched, so every other value, such as 0 or 14, takes the checkout path.
        when (this.kind) {
            13 -> {
                e.printStackTrace()
                val activityLogin = this.first as LoginActivity
                activityLogin.runOnUiThread(LoginActivityTask(activityLogin, 2))
                activityLogin.showToaskError(activityLogin.getString(2131886214))
            }
            else -> {
                e.printStackTrace()
                val fragment = this.first as CheckoutFragment
                fragment.showProgress()
                // getActivity returns null once the fragment is detached, and the nullable cast
                // keeps that null, so the toast is then skipped.
                val mainActivity: AbstractActivity<*>? = fragment.getActivity() as MainActivity?
                mainActivity?.showToaskError(fragment.getString(2131886214))
            }
        }
    }

    override fun onResponse(
        call: Call,
        response: Response
    ) {
        when (this.kind) {
            13 -> {
                val type = this.second as String
                val activityLogin = this.first as LoginActivity
                // Posts LoginActivityTask with 3 here, where the failure path posts it with 2, and
                // does so before the body is read.
                activityLogin.runOnUiThread(LoginActivityTask(activityLogin, 3))
                // The body is read outside the try, so an exception from reading it leaves
                // onResponse instead of reaching the catch below.
                val responseData = response.body!!.string()
                try {
                    val resultVo = JsonUtil.gson.fromJson(responseData, ResultVo::class.java)
                    // Check for validation errors
                    if (resultVo.errors != null) {
                        val errors = resultVo.errors
                        if (errors != null && !errors.isEmpty()) {
                            // Flattens the errors map. For example,
                            // {"email":["a"],"password":["b","c"]} yields "a 且 b 且 c", in the
                            // map's iteration order.
                            val errorMessages = ArrayList<String>()
                            for (key in resultVo.errors!!.keys) {
                                val errorList = resultVo.errors!![key]
                                if (errorList != null) {
                                    for (msg in errorList) {
                                        errorMessages.add(msg)
                                    }
                                }
                            }
                            // Show all errors joined
                            activityLogin.showToaskWarning(errorMessages.joinToString(" 且 "))
                            // Returning here means neither the message toast nor the back click
                            // runs when validation errors exist.
                            return
                        }
                    }

                    // Adapt the message wording to the request type
                    var message = resultVo.message
                    // Only "send", "reg" and "pwd" rewrite the message; any other type shows it
                    // unchanged.
                    if (type == "send") message = message!!.replace("操作", "发送")
                    else if (type == "reg") message = message!!.replace("操作", "注册")
                    else if (type == "pwd") message = message!!.replace("操作", "提交")
                    activityLogin.showToask(message)
                    // Every request type except "send" also clicks the back button, which returns
                    // to the login form.
                    if (type != "send") {
                        activityLogin.runOnUiThread { activityLogin.binding.backButton.performClick() }
                    }
                } catch (ex: Exception) {
                    // Malformed JSON or any other exception thrown inside the try ends here with a
                    // resource-based error toast.
                    activityLogin.showToaskError(activityLogin.getString(2131886563))
                }
            }
            else -> {
                val responseData = response.body!!.string()
                // Prints the raw body to standard error before it is parsed.
                System.err.println("===onResponse\n" + responseData)
                val fragment = this.first as CheckoutFragment
                fragment.showProgress()
                try {
                    val gson = JsonUtil.gson
                    val resultVo = gson.fromJson(responseData, ResultVo::class.java)
                    val message = resultVo.message
                    // A non-empty message is treated as an error. Boolean data means the purchase
                    // finished. Any other answer is read as PayResVo (type and data of the body).
                    if (message != null && message.length != 0) {
                        val mainActivity: AbstractActivity<*>? = fragment.getActivity() as MainActivity?
                        mainActivity?.showToaskError(resultVo.message)
                    } else if (resultVo.data is Boolean) {
                        val mainActivity: AbstractActivity<*>? = fragment.getActivity() as MainActivity?
                        mainActivity?.showToaskSuccess("购买成功")
                        val hostActivity: Activity? = fragment.getActivity() as MainActivity?
                        hostActivity?.runOnUiThread(ViewRunnable(1, fragment))
                    } else {
                        val order: OrderVo? = fragment.orderData
                        // Clears payData on the current order before the new pay result is
                        // applied.
                        order?.payData = null
                        // Parses the same body a second time, now as PayResVo, because ResultVo
                        // only gave the message and data checks.
                        val payResult = gson.fromJson(responseData, PayResVo::class.java)
                        val hostActivity: Activity? = fragment.getActivity() as MainActivity?
                        if (hostActivity != null) {
                            // second is cast only on this path, so checkout responses that end
                            // with a message or Boolean data never touch it.
                            val payType = this.second as String
                            hostActivity.runOnUiThread(PayResultTask(fragment, payResult, payType))
                        }
                    }
                } catch (ex: Exception) {
                    // Parsing failures land here, and the toast tells the user that the order was
                    // saved but its details could not be loaded.
                    ex.printStackTrace()
                    val activity: AbstractActivity<*>? = fragment.getActivity() as MainActivity?
                    if (activity != null) activity.showToaskError("订单保存成功，但订单详情查询失败，请前往【订单】进行操作")
                }
            }
        }
    }
}
