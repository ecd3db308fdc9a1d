/*
 * Routes OkHttp results for several screens by the integer kind. Each branch casts first and
 * second to the objects it expects, reads the body once, and parses it with the shared Gson
 * instance. It then reports through MainActivity toasts or posts UI work with runOnUiThread. The
 * caller must fill first and second with the types that match kind before enqueueing, or the casts
 * throw. onResponse and onFailure use the same mapping, and any kind other than 18, 19 or 14 takes
 * the plan branch.
 */
package app.compat2

import android.widget.Button
import app.checkout.CheckoutFragment
import app.checkout.PlanFragment
import app.notice.NoticeListFragment
import app.work.DispatchTask
import app.work.HomeMessagesTask
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.CouponVo
import com.xb.xboardnext.vo.PlanVo
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callback of several screens.
 * What [first] and [second] hold depends on [kind].
 */
class TaggedHolder(
    @JvmField val kind: Int,
    @JvmField var first: Any?,
    @JvmField var second: Any?
) : Callback {
    /**
     * This runs on OkHttp's callback thread, so each branch reaches the UI only through
     * runOnUiThread or the activity's toast helpers. Each branch calls string() on the body
     * exactly once, because OkHttp lets a body be read only once.
     */
    override fun onResponse(call: Call, response: Response) {
        when (kind) {
            // This branch expects first to be MainActivity and second to be NoticeListFragment,
            // the reverse of the other branches, where first is the fragment.
            18 -> {
                val fragment = second as NoticeListFragment
                val activity = first as MainActivity
                val body = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                try {
                    val gson = JsonUtil.gson
                    val res = gson.fromJson(body, Res::class.java)
                    if (res.success) {
                        // The data part is serialized back to JSON and stored under "home_msgs"
                        // through updateXbData before HomeMessagesTask with code 13 is posted for
                        // the fragment.
                        val json = gson.toJson(res.data)
                        activity.updateXbData(
                            "home_msgs",
                            json
                        )
                        activity.runOnUiThread(HomeMessagesTask(13, fragment))
                    }
                } catch (e: java.lang.Exception) {
                    // Parse or cast failures inside the try end here, while a response whose
                    // success is false is ignored without any toast.
                    activity.showToaskError(fragment.getString(2131886563))
                }
            }

            19 -> {
                val body = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                // The PlanVo in second supplies the price for percentage coupons. showProgress is
                // called before parsing, on every outcome of this branch.
                val checkoutFragment = first as CheckoutFragment
                checkoutFragment.showProgress()
                try {
                    val gson = JsonUtil.gson
                    val result = gson.fromJson(body, ResultVo::class.java)

                    // A non-empty message counts as a rejection, so the toast is shown and the
                    // coupon and plan data are left unchanged.
                    if (!result.message.isNullOrEmpty()) {
                        (checkoutFragment.activity as MainActivity?)?.showToaskError(
                            result.message
                        )
                        return
                    }

                    // The untyped data is round-tripped through JSON to obtain a typed CouponVo.
                    val couponVo = gson.fromJson(gson.toJson(result.data), CouponVo::class.java)
                    var value = couponVo.value.toDouble()
                    // Type 2 means a percentage of the plan price, so price_num 3000 with value 20
                    // gives 3000 * 20 / 100 = 600. Other types use value directly.
                    if (couponVo.type == 2) {
                        value = (second as PlanVo).price_num * value / 100
                    }
                    checkoutFragment.couponData = couponVo
                    checkoutFragment.planData.value_num = value
                    // The coupon and value are stored on the fragment first, then the summary is
                    // redrawn on the UI thread. With no attached activity, nothing is redrawn.
                    checkoutFragment.activity?.runOnUiThread { checkoutFragment.updatePriceSummary() }
                } catch (e2: java.lang.Exception) {
                    e2.printStackTrace()
                    (checkoutFragment.activity as MainActivity?)?.showToaskError("优惠码检查异常，请稍后再试")
                }
            }

            14 -> {
                // The Button in second goes to DispatchTask 11 after a successful result. The
                // success toast formats one string resource into another.
                val searchFragment = first as SearchFragment
                val body = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                try {
                    if (JsonUtil.gson.fromJson(body, Res::class.java).success) {
                        (searchFragment.activity as MainActivity?)?.showToaskSuccess(
                            String.format(
                                searchFragment.getString(2131886561),
                                searchFragment.getString(2131886560)
                            )
                        )
                        (searchFragment.activity as MainActivity?)?.runOnUiThread(
                            DispatchTask(
                                11,
                                second as Button,
                                searchFragment
                            )
                        )
                    }
                } catch (e: java.lang.Exception) {
                    (searchFragment.activity as MainActivity?)?.showToaskError(searchFragment.getString(2131886563))
                }
            }
            else -> {
                val planFragment = first as PlanFragment
                val body = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                try {
                    val result = JsonUtil.gson.fromJson(body, ResultVo::class.java)
                    // The order page opens when data is the boolean true or when the message
                    // contains the given text, so that one non-empty message is treated as
                    // success.
                    val opens = result.data == true
                        || result.message.contains(
                            "只可以取消待支付订单"
                        )
                    if (!result.message.isNullOrEmpty() && !opens) {
                        (planFragment.activity as MainActivity?)?.showToaskError(
                            result.message
                        )
                    } else if (opens) {
                        // second must be the PlanVo that the order page is opened for.
                        planFragment.openOrderPage(second as PlanVo)
                    } else {
                        (planFragment.activity as MainActivity?)?.showToaskError(result.message)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    (planFragment.activity as MainActivity?)?.showToaskError(
                        planFragment.getString(2131886563)
                    )
                }
            }
        }
    }

    /**
     * Each branch makes the same casts as in onResponse for its kind, logs the stack trace and
     * shows an error toast.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (kind) {
            18 -> {
                e.printStackTrace();
                (first as MainActivity).showToaskError(
                    (second as NoticeListFragment).getString(2131886214)
                )
            }
            19 -> {
                e.printStackTrace();
                val checkoutFragment = first as CheckoutFragment
                // Calling showProgress here as well means the checkout screen gets this call
                // whether the request succeeds or fails.
                checkoutFragment.showProgress()
                (checkoutFragment.activity as MainActivity?)?.showToaskError(
                    checkoutFragment.getString(2131886214)
                )
            }
            14 -> {
                e.printStackTrace()
                // This uses the same format pattern as the success toast, with a different
                // template resource.
                val searchFragment = first as SearchFragment
                (searchFragment.activity as MainActivity?)?.showToaskError(
                    String.format(
                        searchFragment.getString(2131886559),
                        searchFragment.getString(2131886560)
                    )
                )
            }
            else -> {
                e.printStackTrace()
                val planFragment = first as PlanFragment
                (planFragment.activity as MainActivity?)?.showToaskError(planFragment.getString(2131886214))
            }
        }
    }
}
