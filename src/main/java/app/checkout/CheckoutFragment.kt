/*
 * Builds and drives a checkout screen. onCreateView inflates the layout, checks every required
 * child view, wraps them in a CheckoutBinding and calls bindViews. bindViews wires the coupon and
 * button listeners, then reads plan and payment JSON from the host MainActivity and renders one
 * card per plan period and one row per payment method. Picking a plan card copies its price,
 * suffix and period into the shared PlanVo and recomputes the price summary. Cancelling and
 * checking out post form requests to URLs built from apiUrls and the activity's base URL, showing
 * progress first.
 */
package app.checkout

import android.os.Bundle
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

import app.binding.CheckoutBinding
import app.dispatch.CouponTextWatcher
import app.ui.ButtonClickListener
import app.xboard.ui.ActionClickListener
import app.xboard.ui.MultiActionClickListener
import app.util.AppFormats
import app.compat2.MultiRoleHolder

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.CouponVo
import com.xb.xboardnext.vo.OrderVo
import com.xb.xboardnext.vo.PaymentVo
import com.xb.xboardnext.vo.PlanVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

import java.util.HashMap
import java.util.Locale

import kotlin.jvm.internal.Ref

class CheckoutFragment : Fragment(R.layout.fragment_checkout){

    /**
     * Set in onCreateView and cleared in onDestroyView; bindViews and updatePriceSummary return
     * early while it is null.
     */
    var binding: CheckoutBinding? = null
    /**
     * These lateinit views are assigned only inside bindViews, so renderPlans, renderPayments and
     * the hidden branch of onHiddenChanged need bindViews to have run at least once.
     */
    lateinit var progressBar: ProgressBar
    lateinit var planPps: LinearLayout
    /**
     * Parsed from the activity's "to_plan_vo" data in bindViews; renderPlans hands this same
     * object to selectPlanItem, which mutates it before updatePriceSummary reads it back.
     */
    lateinit var planData: PlanVo
    var orderData: OrderVo?=null
    var couponData : CouponVo? = null
    /**
     * Preset to the first payment by renderPayments; submitCheckout sends its id as the "method"
     * field, and a null value makes that field the text "null".
     */
    var selectedPayment: PaymentVo? = null
    /**
     * The inner layout of the highlighted plan card, kept so the next selectPlanItem can restore
     * its white background.
     */
    var selectedPlanLayout: LinearLayout? = null
    lateinit var payRadio: LinearLayout
    lateinit var couponInput: EditText
    lateinit var btnVerify: Button
    lateinit var pay_popupLayout:LinearLayout

    /**
     * Each value is a String.format pattern: the first %s takes the base URL from
     * MainActivity.getUrl(), and "detail" and "check" take a trade number as the second, so base
     * "B" and "cancel" give "B/api/us/client/v1/user/order/cancel".
     */
    val apiUrls: Map<String, String> = mapOf(
        Pair("coupon",  "%s/api/us/client/v1/user/coupon/check"),
        Pair("save",    "%s/api/us/client/v1/user/order/save"),
        Pair("detail",  "%s/api/us/client/v1/user/order/detail?trade_no=%s"),
        Pair("check",   "%s/api/us/client/v1/user/order/check?trade_no=%s"),
        Pair("checkout","%s/api/us/client/v1/user/order/checkout"),
        Pair("cancel",  "%s/api/us/client/v1/user/order/cancel")
    )

    /**
     * All setup happens in onCreateView through bindViews, so nothing is left to do here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_checkout, viewGroup, false)

        // The first missing required child aborts inflation with its resource name
        fun findRequired(id: Int): View {
            val found: View? = ViewBindings.findChildViewById(view, id)
            return found ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id)
            )
        }

        // Each cast throws ClassCastException if the layout declares that id with a different
        // widget type.
        val btnPayBgConfirm = findRequired(R.id.btnPayBgConfirm) as TextView
        val couponLayout = findRequired(R.id.couponLayout) as LinearLayout
        val couponValue = findRequired(R.id.coupon_Value) as TextView
        val verifyButton = findRequired(R.id.btn_verify) as Button
        val paycontent = findRequired(R.id.paycontent) as TextView
        val payCoupon = findRequired(R.id.pay_coupon) as EditText
        val payPriceDeduction = findRequired(R.id.pay_price_deduction) as TextView
        val paymentDisplayLl = findRequired(R.id.payment_display_ll) as LinearLayout
        val paymentDisplay = findRequired(R.id.payment_display) as TextView
        val planBalanceCheckboxLl = findRequired(R.id.plan_balance_checkbox_ll) as LinearLayout
        val planBalanceCheckbox = findRequired(R.id.plan_balance_checkbox) as ImageView
        val currencyPrice1monthValue = findRequired(R.id.currencyPrice1monthValue) as ImageView
        val currencyPrice3monthValue = findRequired(R.id.currencyPrice3monthValue) as TextView
        // The result is discarded; the lookup only enforces that the view exists.
        findRequired(R.id.pay_scroll) as NestedScrollView
        val payBanlanceLlLayout = findRequired(R.id.pay_banlance_llLayout) as TextView
        val payBalanceContent = findRequired(R.id.pay_balance_content) as LinearLayout
        val payBalanceLlCheckbox = findRequired(R.id.pay_balance_ll_checkbox) as ImageView
        val payBalanceCheckbox = findRequired(R.id.pay_balance_checkbox) as LinearLayout
        val payBalanceName = findRequired(R.id.pay_balance_name) as TextView
        val payBalancePrice = findRequired(R.id.pay_balance_price) as TextView
        val planPpsLayout = findRequired(R.id.plan_ppsLayout) as LinearLayout
        val payContent = findRequired(R.id.pay_content) as TextView
        val orderProgress = findRequired(R.id.pay_version2_order_progress) as ProgressBar
        val payCorrections = findRequired(R.id.pay_corrections) as TextView
        val payTextSummary = findRequired(R.id.pay_text_summary) as TextView
        val payCongregation = findRequired(R.id.pay_congregation) as TextView
        val payDisplayArtTitle = findRequired(R.id.pay_display_art_title) as LinearLayout
        val payTotal = findRequired(R.id.total_price) as TextView
        findRequired(R.id.tv_pay_title) as TextView
        findRequired(R.id.tv_title) as TextView
        findRequired(R.id.tv_total) as TextView

        // The layout root must be a CoordinatorLayout, or this cast throws before any binding is
        // created.
        val item = view as CoordinatorLayout
        // Arguments are positional, so their order must match the CheckoutBinding constructor
        // parameters exactly.
        binding = CheckoutBinding(
            item,
            btnPayBgConfirm,
            couponLayout,
            couponValue,
            verifyButton,
            paycontent,
            payCoupon,
            payPriceDeduction,
            paymentDisplayLl,
            paymentDisplay,
            planBalanceCheckboxLl,
            planBalanceCheckbox,
            currencyPrice1monthValue,
            currencyPrice3monthValue,
            payBanlanceLlLayout,
            payBalanceContent,
            payBalanceLlCheckbox,
            payBalanceCheckbox,
            payBalanceName,
            payBalancePrice,
            planPpsLayout,
            payContent,
            orderProgress,
            payCorrections,
            payTextSummary,
            payCongregation,
            payDisplayArtTitle,
            payTotal,
        )
        // Runs before the view is returned, while the fragment is already attached, so both
        // activity and binding are available to bindViews.
        bindViews()

        return item
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; later calls to bindViews or updatePriceSummary then return
        // without touching views.
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Showing the fragment again re-reads plan and payment data and re-renders both lists;
        // hiding only collapses the payment popup.
        if (!hidden) {
            bindViews()
        } else {
            pay_popupLayout.setVisibility(View.GONE)
        }
    }

    fun bindViews() {
        // Returns silently when the host is not a MainActivity or the view is gone.
        val mainActivity = activity as MainActivity? ?: return
        val item = binding ?: return

        progressBar = item.progressBar

        mainActivity.setupBackButton(item.backButton)

        run {
            // return@run leaves only this block, so the plan and payment loading below still runs.
            val mainActivity1 = activity as MainActivity? ?: return@run
            val itemNew = binding ?: return@run
            planPps = itemNew.planPps
            payRadio = itemNew.payRadio
            couponInput = itemNew.couponInput
            btnVerify = itemNew.verifyButton
            pay_popupLayout = itemNew.popupLayout

            // addTextChangedListener appends rather than replaces, so every bindViews call adds
            // another CouponTextWatcher, whereas setOnClickListener replaces the previous
            // listener.
            couponInput.addTextChangedListener(CouponTextWatcher(2, this))
            btnVerify.setOnClickListener(CheckoutClickListener(0, this))
            itemNew.actionButton.setOnClickListener(CheckoutClickListener(1, this))
            itemNew.actionIcon.setOnClickListener(CheckoutClickListener(2, this))

            // Records "onResume" = "Y" in the activity's shared preferences; apply() writes
            // asynchronously, and a null preferences object skips the write.
            mainActivity1.getSharedPres()?.edit()?.apply {
                putString("onResume", "Y")
                apply()
            }
        }

        val mainActivity2 = activity as MainActivity? ?: return
        // Plans and payments are loaded in separate try blocks, so malformed plan JSON does not
        // stop the payment list from rendering.
        try {
            val xbData = mainActivity2.getXbData("to_plan_vo")

            planData = JsonUtil.gson.fromJson(xbData, PlanVo::class.java)
            this.renderPlans(planData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val payments: List<PaymentVo> = JsonUtil.fromJsonList(PaymentVo::class.java, mainActivity2.getXbData("payment"))
            this.renderPayments(payments)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears and rebuilds the payment rows, then preselects the first payment by clicking the
     * first row; an empty list leaves the rows empty and selectedPayment unchanged.
     */
    fun renderPayments(payments: List<PaymentVo>) {
        payRadio.removeAllViewsInLayout()
        if (payments.isEmpty()) {
            return
        }
        // A single holder is passed to every row's click listener, so all rows share the same
        // selection reference.
        val selectionRef = Ref.ObjectRef<Any?>()
        for (paymentVo in payments) {
            // Each row is wrapped in its own try, so a row that fails to inflate or bind is
            // skipped while the others are still added.
            try {
                val inflate = LayoutInflater.from(context).inflate(R.layout.checkout_payments_item, payRadio, false)
                val imageView = inflate.findViewById<ImageView>(R.id.icon_mark)
                val checkbox = inflate.findViewById<CheckBox>(R.id.icon_select)
                val textView = inflate.findViewById<TextView>(R.id.payment_item_name)
                val payIcon = inflate.findViewById<ImageView>(R.id.order_pay_balance_icon)

                textView.text = paymentVo.name
                // View.findViewById matches the view's own id first, so this returns payIcon
                // itself.
                val iconView: ImageView = payIcon.findViewById(R.id.order_pay_balance_icon)
                setPaymentIcon(paymentVo, iconView)
                inflate.setOnClickListener(ActionClickListener(selectionRef, this, paymentVo, checkbox, inflate, 1))
                checkbox.setOnClickListener(ButtonClickListener(11, checkbox, imageView))
                payRadio.addView(inflate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            selectedPayment = payments[0]
            // The cast requires the payment row layout's root to be a LinearLayout; a failure here
            // or an empty payRadio is caught and printed.
            val firstLayout = payRadio.getChildAt(0) as LinearLayout
            firstLayout.performClick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Renders one card per entry in plans.pps with a "<suffix>卡" label, the price and a
     * struck-through original price, highlights the card whose price_suf matches the plan's
     * current one, and centres the row when there are fewer than four cards.
     */
    fun renderPlans(plans: PlanVo) {

        val pps: List<Map<String, Any>> = plans.pps
        planPps.removeAllViewsInLayout()
        for (plan in pps) {
            try {
                val plan_item: View = LayoutInflater.from(context).inflate(R.layout.checkout_plan_item, planPps, false)

                val priceSuffix = plan_item.findViewById<TextView>(R.id.plan_price_catalog)
                priceSuffix.setText(String.format("%s卡", *arrayOf<Any?>(plan.get("price_suf"))))

                val priceNum = plan_item.findViewById<TextView>(R.id.plan_price)
                // price_num must be a Double in the map; any other type throws and that card is
                // skipped by the catch below.
                priceNum.setText(AppFormats.formatPrice(plan.get("price_num") as Double))

                var originalPrice = plan.get("price_num") as Double
                // Example: price_num 1500.0 with planValue[period] = 20 shows 2000.0 as the struck
                // price; a missing or zero entry leaves the struck price equal to price_num.
                val chcek_value = (plans.planValue as Map<*, *>).get(plan.get("period")) as Long?
                // planValue holds yuan (see updatePriceSummary), price_num cents.
                if(chcek_value!=null && chcek_value>0) {
                    originalPrice = chcek_value.toDouble() * 100
                }

                val originalPriceView = plan_item.findViewById<TextView>(R.id.plan_price2)
                originalPriceView.setText(AppFormats.formatPrice(originalPrice))

                plan_item.setOnClickListener(MultiActionClickListener(this, plans, plan, plan_item, 2))
                if (plan.get("price_suf") == plans.price_suf) {
                    // Runs before the card is added to planPps and also recomputes the price
                    // summary for each matching card.
                    selectPlanItem(plans, plan, plan_item, false)
                }

                // setFlags replaces all paint flags with strike-through alone, which is why
                // anti-aliasing is switched back on next.
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG) // 取消线
                originalPriceView.getPaint().setAntiAlias(true)
                planPps.addView(plan_item)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // -2 is WRAP_CONTENT for both width and height.
            val layoutParams = FrameLayout.LayoutParams(-2, -2)
            layoutParams.gravity = GravityCompat.START
            // For example, three plans are centred and four or more start at the leading edge.
            if (pps.size < 4) {
                layoutParams.gravity = Gravity.CENTER
            }
            planPps.setLayoutParams(layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showProgress() {
        // Posts ViewRunnable(0, this) to the UI thread, so it can be called from any thread; it
        // does nothing when the fragment is detached.
        val mainActivity = activity as MainActivity?
        mainActivity?.runOnUiThread(ViewRunnable(0, this))
    }

    /**
     * Resets the previously selected card to white, paints this card pink with a red border when
     * its suffix equals plans.price_suf or force is true, and always records it as selected. It
     * then copies its price_num, price_suf and period into plans and recomputes the summary.
     */
    fun selectPlanItem(plans: PlanVo, plan: Map<String, Any>, planView: View, force: Boolean) {
        var gradientDrawable: GradientDrawable
        val plan_item_layout: LinearLayout = planView.findViewById(R.id.plan_item_layout)
        // 15dp converted to pixels at the device density, for example 45px at density 3.
        val applyDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics)
        gradientDrawable = GradientDrawable()
        gradientDrawable.setShape(GradientDrawable.RECTANGLE)
        gradientDrawable.setCornerRadius(applyDimension)
        gradientDrawable.setColor(Color.parseColor("#ffffff"))
        // The stroke width of 2 is in raw pixels, not dp.
        gradientDrawable.setStroke(2, Color.parseColor("#ffffff"))
        if (selectedPlanLayout != null) {
            selectedPlanLayout!!.setBackground(gradientDrawable)
            selectedPlanLayout = null
        }
        if (plan.get("price_suf") == plans.price_suf && selectedPlanLayout == null) {
            selectedPlanLayout = plan_item_layout
        }
        var gradientDrawable1 = gradientDrawable
        if (plan.get("price_suf") == plans.price_suf || force) {
            gradientDrawable1 = GradientDrawable()
            gradientDrawable1.setShape(GradientDrawable.RECTANGLE)
            gradientDrawable1.setCornerRadius(applyDimension)
            gradientDrawable1.setColor(Color.parseColor("#ffe6e6"))
            gradientDrawable1.setStroke(2, Color.parseColor("#ff0000"))
        }
        // When neither the suffix matches nor force is set, the card still receives the plain
        // white drawable built above.
        plan_item_layout.setBackground(gradientDrawable1)
        selectedPlanLayout = plan_item_layout
        // The casts throw if the map holds other types; callers in renderPlans catch and skip that
        // card, but only after the backgrounds were already changed.
        plans.price_num = plan.get("price_num") as Double
        plans.price_suf = plan.get("price_suf") as String
        plans.period = plan.get("period") as String
        updatePriceSummary()
    }

    /**
     * Example, in cents: price_num 1500 and planValue 20 give delta 2000 - 1500 = 500. value_num
     * 100, surplus 0 and balance 200 give deduction 300 and remaining 1200. method_value 50 gives
     * total 1250 and subtotal 500 + 300 - 50 = 750. A subtotal at or below zero falls back to the
     * deduction, and a negative total is shown as 0.
     */
    fun updatePriceSummary() {
        val mainActivity = activity as MainActivity? ?: return

        val plan = planData

        // planData must already be parsed, or reading this lateinit property throws; with no
        // positive planValue entry, the expression below makes delta zero.
        val chcek_value: Long? = plan.planValue.get(plan.period)
        val originalPrice = chcek_value?.toDouble() ?: 0.0
        val delta = (if (originalPrice <= 0.0) plan.price_num / 100 else originalPrice) * 100 - plan.price_num
        val balance = mainActivity.balance
        val surplusAmount = plan.surplus_amount + balance
        val deduction = plan.value_num + surplusAmount
        val remaining = plan.price_num - deduction
        val total = plan.method_value + remaining
        val subtotal = delta + deduction - plan.method_value
        plan.sub_num = if (subtotal <= 0.0) deduction else subtotal
        plan.total_num = if (total <= 0.0) 0.0 else total

        planData = plan

        val mainActivity2 = activity as MainActivity? ?: return
        val item = binding ?: return

        val pay_price_deduction =item.originalPriceText
        val pay_coupon =item.couponLayout
        val plan_balance_checkbox_ll =item.surplusLayout
        val plan_balance_checkbox =item.balanceLayout
        val payment_display_ll =item.methodLayout

        try {
            item.planName.text = planData.name
            val s1 = AppFormats.formatPrice(planData.price_num)
            val originalValue: Long? = planData.planValue.get(planData.period)
            // With a positive planValue entry, the struck price shows this raw number unformatted,
            // for example "20"; otherwise it shows the formatted price_num.
            val s_Origin = originalValue.toString()

            if(originalValue == null || originalValue <= 0L) {
                pay_price_deduction.text = s1
            }else{
                pay_price_deduction.text = s_Origin
            }
            pay_price_deduction.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            pay_price_deduction.paint.isAntiAlias = true
            item.priceText.text = s1
            // Each optional row is hidden first and shown only when its amount is positive, so a
            // re-run also hides rows whose amount has dropped to zero.
            pay_coupon.visibility = View.GONE
            if (planData.value_num > 0) {
                pay_coupon.visibility = View.VISIBLE
                item.couponValueText.text = "-¥${AppFormats.formatPrice(planData.value_num)}"
            }

            plan_balance_checkbox_ll.visibility = View.GONE
            if (planData.surplus_amount > 0) {
                plan_balance_checkbox_ll.visibility = View.VISIBLE
                item.surplusText.text = "-¥${AppFormats.formatPrice(planData.surplus_amount)}"
            }

            plan_balance_checkbox.visibility = View.GONE
            if (mainActivity2.balance > 0) {
                plan_balance_checkbox.visibility = View.VISIBLE
                item.balanceText.text = "-¥${AppFormats.formatPrice(mainActivity2.balance)}"
            }

            payment_display_ll.visibility = View.GONE
            if (planData.method_value > 0) {
                payment_display_ll.visibility = View.VISIBLE
                item.methodValueText.text = "-¥${AppFormats.formatPrice(planData.method_value)}"
            }

            // Both values come from the sub_num and total_num fields just computed above.
            item.subtotalText.text = AppFormats.formatPrice(planData.sub_num)
            item.totalText.text = AppFormats.formatPrice(planData.total_num)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the cancel URL from the activity's base URL, shows progress, then posts trade_no as a
     * form field and lets CancelOrderCallback handle the reply.
     */
    fun cancelOrder(orderNo: String) {
        val str = apiUrls.get("cancel").toString()
        val mainActivity = activity as MainActivity?
        val urlFormatted = String.format(str, mainActivity?.getUrl())
        val hashMap = HashMap<String, String>()
        hashMap["trade_no"] = orderNo
        showProgress()
        ApiClient.postForm(urlFormatted, hashMap, CancelOrderCallback(this))
    }

    companion object {
        @JvmStatic
        fun setPaymentIcon(payment: PaymentVo, imageView: ImageView) {
            var value_ = 0
            if (payment.name.contains("支付宝") && payment.name.contains("微信")) {
                value_ = R.drawable.payment_display_wxpay
            } else if (payment.name.contains("支付宝")) {
                value_ = R.drawable.payment_display_zfb
            } else if (payment.name.contains("微信")) {
                value_ = R.drawable.payment_display_onecard
            } else if (payment.name.uppercase(Locale.ROOT).contains("USDT")) {
                value_ = R.drawable.payment_display_usdt
            } else if (payment.name.uppercase(Locale.ROOT).contains("TRX")) {
                value_ = R.drawable.payment_display_trx
            }
            if (value_ != 0) {
                imageView.setImageResource(value_)
            }
        }

        @JvmStatic
        fun submitCheckout(fragment: CheckoutFragment, orderNo: String) {
            val url = fragment.apiUrls.get("checkout").toString()
            val mainActivity = fragment.activity as MainActivity?
            val formattedUrl = String.format(url, mainActivity?.getUrl())
            val hashMap = HashMap<String, String>()
            hashMap["trade_no"] = orderNo
            hashMap["method"] = fragment.selectedPayment?.id.toString()
            fragment.showProgress()
            ApiClient.postForm(formattedUrl, hashMap, MultiRoleHolder(19, fragment, orderNo))
        }
    }
}
