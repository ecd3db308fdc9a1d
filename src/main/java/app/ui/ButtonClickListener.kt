/*
 * Routes clicks from many screens through one listener, and the kind picks the action. Target and
 * payload must have the types each kind casts them to, or the cast throws. Most kinds act at once:
 * they copy text to the clipboard with a toast, delete or edit a saved search, preview a chat
 * image or post an order cancel. Others read cached app data through MainActivity, such as the
 * stored order list before a plan purchase or a message that holds a coupon token. Several kinds
 * reach MainActivity through a fragment's activity and skip the action when it is null.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.InviteVo
import com.xb.xboardnext.vo.MyCouponVo
import com.xb.xboardnext.vo.MyOrderVo
import com.xb.xboardnext.vo.OrderInfo
import com.xb.xboardnext.vo.PlanVo
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

import app.notice.NoticeDetailFragment

import app.binding.HomeSettingsBinding

import io.nekohasekai.sfa.ui.shared.JsResultCallback
import io.nekohasekai.sfa.utils.FileUtil

import app.invite.InviteCallback
import app.invite.InviteFragment

import plan.CancelOrderListener
import app.checkout.CheckoutFragment
import app.checkout.PlanFragment

import screens.CouponAdapter
import app.xboard.ui.HomeFragment
import app.xboard.ui.MenuAdapter

import app.settings.HomeSettingsFragment

import app.toast.ToastFactory

import app.util.AppFormats

class ButtonClickListener(
    val kind: Int,
    val target: Any,
    val payload: Any
) : View.OnClickListener {

    // View.OnClickListener
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Kind 0 stores home_igUpdate as Y and clears updateDialogShowing before it closes
                // the dialog, so the flag no longer reports the dialog as shown.
                val activity = target as MainActivity
                val dialog = payload as AlertDialog
                activity.updateXbData("home_igUpdate", "Y")
                activity.updateDialogShowing = false
                dialog.dismiss()
                return
            }

            1 -> {
                val searchFragment = target as SearchFragment
                val obj = payload as SearchVo
                // Deletes by the entry's id, and the second argument is passed empty.
                searchFragment.deleteSearch(obj.id, "")
                return
            }

            2 -> {
                val str = target as String
                val searchFragment2 = payload as SearchFragment
                // The clicked text goes into the second field of a new SearchVo, and every other
                // field is empty.
                val searchVo = SearchVo("", str, "", "", "", "", "", "")
                val activity2 = searchFragment2.activity as MainActivity?
                var str2: String? = null
                if (activity2 != null) {
                    val loginVo = activity2.loginVo
                    if (loginVo != null) {
                        str2 = loginVo.email
                    }
                }
                // The email comes from the logged-in user only when both the activity and loginVo
                // exist.
                searchVo.email = str2.toString()
                val gson = JsonUtil.gson
                // Serializing and then parsing through Gson gives the edit dialog a separate
                // SearchVo instance, not the one built here.
                val fromJson: SearchVo =
                    gson.fromJson(gson.toJson(searchVo), SearchVo::class.java)!!
                searchFragment2.showEditDialog(fromJson)
                return
            }

            3 -> {
                val myKefu = target as MyKefu
                val bitmap = payload as Bitmap
                myKefu.showPreview(bitmap, null)
                return
            }

            4 -> {
                val adapter = target as CouponAdapter
                val obj2 = payload as MyCouponVo
                val context = adapter.context
                // Copies the coupon code under the package name as label, then shows a centered
                // success toast with a check icon.
                val code: String = obj2.code
                val systemService = context.getSystemService("clipboard")
                (systemService as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        context.packageName,
                        code
                    )
                )
                val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_checked)
                val string = context.getString(R.string.copy_success)
                val makeText =
                    ToastFactory.custom(context, string, drawable, -1, ContextCompat.getColor(
                        context, R.color.home_selected
                    ), false)
                makeText.setGravity(Gravity.CENTER, 0, 0)
                makeText.show()
                return
            }

            5 -> {
                val iVar = target as InviteFragment
                val orderInfo = payload as OrderInfo
                try {
                    val id: String = orderInfo.id
                    var email: String? = null
                    val activity3 = iVar.activity as MainActivity?
                    if (activity3 != null) {
                        val loginVo = activity3.loginVo
                        if (loginVo != null) {
                            email = loginVo.email
                        }
                    }
                    // The cancel request body holds the order id, the user's email or null, a pay
                    // amount of 0, the PAY_CANCEL status and a log message.
                    val map = mapOf(
                        "id" to id,
                        "email" to email,
                        "payNum" to 0,
                        "status" to "PAY_CANCEL",
                        "logMsg" to "用户取消订单"
                    )
                    val obj3 = (iVar.apiUrls as Map<*, *>)["finish"].toString()
                    val activity4 = iVar.activity as MainActivity?
                    val format: String = String.format(obj3, activity4?.getUrl())
                    ApiClient.postJson(format, JsonUtil.gson.toJson(map), InviteCallback(iVar, 2))
                } catch (e: Exception) {
                    // An error while building or sending the request is printed and dropped, so
                    // the click shows nothing.
                    e.printStackTrace()
                }
                return
            }

            6 -> {
                val iVar2 = target as InviteFragment
                val invite = payload as InviteVo
                val activity5 = iVar2.activity as MainActivity?
                if (activity5 != null) {
                    val activity6 = iVar2.activity as MainActivity?
                    activity5.copyText(
                        String.format(
                            "%s/?code=%s",
                            activity6?.getUrl(),
                            invite.code
                        )
                    )
                    return
                }
                return
            }

            7 -> {
                val activity7 = target as MainActivity
                val couponHandler = payload as NoticeDetailFragment
                val message = activity7.getXbData("FF_my_msg1").toString()
                if (message.contains("/coupon?")) {
                    // Takes the text after the first coupon? up to the next double quote, so for
                    // a"/coupon?abc"b the token is abc. With no quote after it, the rest of the
                    // message is used.
                    var str3 = message.substringAfter("coupon?")
                    val quoteIndex = str3.indexOf("\"")
                    if (quoteIndex != -1) {
                        str3 = str3.substring(0, quoteIndex)
                    }
                    if (!str3.isBlank()) {
                        // The token is JSON-quoted into the script, decoded with atob, passed to
                        // the page function named by FileUtil.ckd and then to JSON.parse.
                        // JsResultCallback kind 1 receives the result for the notice fragment.
                        activity7.webview.evaluateJavascript(
                            "JSON.parse(" + FileUtil.ckd + "(atob(" + JsonUtil.gson.toJson(str3) + ")))",
                            JsResultCallback(1, couponHandler)
                        )
                        return
                    }
                    return
                }
                return
            }

            8 -> {
                val adapter2 = target as MenuAdapter
                val obj4 = payload as MyOrderVo
                val context2 = adapter2.context
                // Same copy-and-toast flow as kind 4, but with the order's trade number.
                val tradeNo: String = obj4.trade_no
                val systemService2 = context2.getSystemService("clipboard")
                (systemService2 as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        context2.packageName,
                        tradeNo
                    )
                )
                val drawable2 = AppCompatResources.getDrawable(context2, R.drawable.ic_checked)
                val string2 = context2.getString(R.string.copy_success)
                val makeText2 =
                    ToastFactory.custom(context2, string2, drawable2, -1, ContextCompat.getColor(
                        context2, R.color.home_selected
                    ), false)
                makeText2.setGravity(Gravity.CENTER, 0, 0)
                makeText2.show()
                return
            }

            9 -> {
                val activity8 = target as MainActivity
                val settingFragment = payload as HomeSettingsFragment
                // Resets every openFrag entry to false, then clears the cached home_my_setting1,
                // home_my_setting2 and home_info values. The reload below therefore starts from
                // empty caches.
                for (key in activity8.openFrag.keys) {
                    activity8.openFrag.put(key, false)
                }
                val it = listOf("my_setting1", "my_setting2", "info").iterator()
                while (it.hasNext()) {
                    activity8.updateXbData("home_" + it.next(), "")
                }
                // initAppData runs before asyncAppData, and both run after the clearing above. A
                // success toast follows.
                activity8.initAppData()
                activity8.asyncAppData()
                activity8.showToaskSuccess(settingFragment.getString(R.string.clear_success))
                return
            }

            10 -> {
                val activity9 = target as MainActivity
                val menuBinding = payload as HomeSettingsBinding
                // Logout runs in this order: reset the page, clear the home fragment's selected
                // name and latency display, log out, then click the home button to return to the
                // home tab. fragments[0] must be the HomeFragment, or the cast throws.
                activity9.resetPage()
                val homeFragment = activity9.fragments[0] as HomeFragment
                homeFragment.selectedName = ""
                homeFragment.bindLatency(null)
                activity9.toLogout()
                menuBinding.homeButton.performClick()
                return
            }

            11 -> {
                val checkBox = target as CheckBox
                val imageAgree = payload as ImageView
                System.err.println(
                    "=======binding.loginAgree " + checkBox.isChecked
                )
                // The image follows the checkbox, showing ic_checked when it is ticked and
                // ic_check when it is not.
                if (checkBox.isChecked) {
                    imageAgree.setImageResource(R.drawable.ic_checked)
                    return
                } else {
                    imageAgree.setImageResource(R.drawable.ic_check)
                    return
                }
            }

            12 -> {
                val payFragment = target as CheckoutFragment
                val str4 = payload as String
                val activity10 = payFragment.activity as MainActivity?
                if (activity10 != null) {
                    activity10.copyText(str4)
                }
                return
            }

            else -> {
                val planFragment = target as PlanFragment
                val planVo = payload as PlanVo
                // A plan without isBuy only gets a warning toast, and no order page opens.
                if (!planVo.isBuy) {
                    val activity11 = planFragment.activity as MainActivity?
                    if (activity11 != null) {
                        activity11.showToaskWarning("该套餐未配置价格，不允许购买")
                        return
                    }
                    return
                }
                val activity12 = planFragment.activity as MainActivity?
                val order1 = if (activity12 != null) activity12.getXbData("order") else null
                // The cached order JSON goes through fixBooleanJson for the show key, then for the
                // renew key, and only then is parsed into MyOrderVo items.
                val myOrderVos = JsonUtil.fromJsonList(
                    MyOrderVo::class.java,
                    AppFormats.fixBooleanJson(AppFormats.fixBooleanJson(order1.toString(), "show"), "renew")
                )
                // Deposit orders are not subscriptions
                val orders = ArrayList<MyOrderVo>()
                for (element in myOrderVos) {
                    if (element.period != "deposit") {
                        orders.add(element)
                    }
                }
                var tradeNo = ""
                var str5 = ""
                if (orders.isNotEmpty()) {
                    var myOrderVo: MyOrderVo? = null
                    var myOrderVo2: MyOrderVo? = null
                    // Keeps the last order with status 0 and the last with status 3, and other
                    // statuses are ignored. For statuses [3, 0, 0], myOrderVo is the third order
                    // and myOrderVo2 is the first.
                    for (it3 in orders) {
                        if (it3.status == 0) {
                            myOrderVo = it3
                        } else if (it3.status == 3) {
                            myOrderVo2 = it3
                        }
                    }
                    // A status-0 order with a trade number comes before a status-3 one: its number
                    // is kept for cancelling and the first prompt is used. A status-3 order only
                    // brings the second prompt, and tradeNo stays empty.
                    if (myOrderVo != null && !myOrderVo.trade_no.isBlank()) {
                        tradeNo = myOrderVo.trade_no
                        str5 = "您还有未完成的订单，购买前需要先取消，确定要取消之前的订单吗？"
                    } else if (myOrderVo2 != null && !myOrderVo2.trade_no.isBlank()) {
                        str5 = "请注意，变更订阅会导致当前订阅被覆盖！"
                    }
                }
                // With a prompt, the confirm button hands tradeNo, the fragment and the plan to
                // CancelOrderListener, and the order page does not open here. With no prompt, the
                // order page opens at once.
                if (!str5.isBlank()) {
                    MaterialAlertDialogBuilder(planFragment.requireContext())
                        .setTitle("提示")
                        .setMessage(str5)
                        .setPositiveButton("确定", CancelOrderListener(tradeNo, planFragment, planVo))
                        .setNegativeButton("关闭", null)
                        .show()
                    return
                }
                planFragment.openOrderPage(planVo)
                return
            }
        }
    }
}
