/*
 * Handles taps on the checkout panel, with `mode` choosing the action: 0 checks a coupon code for
 * the current plan, 1 places an order, 2 slides the payment popup away and cancels any unfinished
 * order, and any other value opens an external app by URI. Network calls go through
 * ApiClient.postForm with a callback object that holds the fragment, after the fragment's progress
 * indicator is shown.
 */
package app.checkout

import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.web.ApiClient
import app.animation.MultiAnimationListener
import app.compat2.TaggedHolder
import app.dispatch3.DispatchAdapter

class CheckoutClickListener(val mode:Int, val page:CheckoutFragment):View.OnClickListener {

    override fun onClick(view: View) {

        when(mode){
            //使用优惠码
            0->{
                // A visible progress bar means a request is already in flight, so a repeated tap
                // is ignored instead of sending a duplicate coupon check.
                if(page.progressBar.visibility != View.VISIBLE){
                    val code = page.couponInput.getText().toString()
                    if(code.length == 0){
                        (page.activity as MainActivity?)?.showToaskWarning("请输入优惠码")
                    }else {
                        page.showProgress()
                        val planData = page.planData

                        val map = HashMap<String, String>()
                        map["code"] = code
                        map["plan_id"] = planData.id.toString()

                        // The endpoint template from apiUrls is filled through String.format with
                        // the base URL returned by the host activity.
                        val url = String.format(page.apiUrls["coupon"].toString(), (page.activity as MainActivity?)?.getUrl())
                        ApiClient.postForm(
                            url,
                            map,
                            TaggedHolder(19, page, planData)
                        )

                    }
                }
            }

            //下单
            1->{

                // A missing payment and a payment with an empty name both count as length 0, so no
                // order is sent until a payment method is picked.
                if(page.selectedPayment?.name?.length ?:0 == 0 ){
                    (page.activity as MainActivity?)?.showToaskWarning("请选择支付方式")
                }else {
                    val planData = page.planData
                    val map = HashMap<String, String>()

                    map["period"] = planData.period
                    map["plan_id"] = planData.id.toString()
                    //填写了优惠码才进行提交
                    if(page.couponData?.code?.length!= null && page.couponData?.code?.length!!> 0)
                        map["coupon_code"] = page.couponData?.code.toString()

                    val url = String.format(page.apiUrls["save"].toString(), (page.activity as MainActivity?)?.getUrl())
                    page.showProgress()

                    ApiClient.postForm(url, map, DispatchAdapter(15,page))
                }
            }

            //关闭面板
            2->{

                if(page.pay_popupLayout.visibility != View.GONE){
                    // Moves the popup from its own position down by its full height (Y goes from 0
                    // to 1 times its own size), sliding it out of view.
                    val animation = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        1f
                    )
                    animation.duration = 300


                    animation.setAnimationListener(MultiAnimationListener(2, page))

                    page.pay_popupLayout.startAnimation(animation)
                }

                // A non-empty trade number means an order was created but not finished, so it is
                // cancelled and orderData is cleared so a later close does not cancel it again.
                if(page.orderData?.trade_no?.length ?:0 != 0){
                    //如果此时未完成订单则取消
                    page.cancelOrder(page.orderData?.trade_no.toString())

                    page.orderData = null
                }
            }
            else->{

                try {
                    val intent = Intent.parseUri("weixin://", Intent.URI_INTENT_SCHEME)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    page.view!!.context.startActivity(intent)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
