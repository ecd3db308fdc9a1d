/*
 * Robolectric tests that drive the Plans tab and the checkout page through real clicks against a
 * panel started for each test. Each test then checks both the screen and the panel's store. setUp
 * starts the panel, zeroes the user's balance and opens a logged-in MainActivity; tearDown stops
 * the panel. Helpers open the tab, find a card by its name text, press its buy area and wait for
 * the checkout fragment by its tag. Other helpers place orders straight over HTTP, so pending or
 * paid orders exist before the screen is opened. Amounts in the store are in cents, so a price of
 * 1500 is shown as 15.
 */
package app.checkout

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.xb.xboardnext.AppHost
import com.xb.xboardnext.AppHost.texts
import com.xb.xboardnext.AppHost.toast
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.web.JsonUtil
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import panel.Panel

/** The Plans tab and checkout, run from the screen against the panel stand-in as demo@example.com. */
@RunWith(RobolectricTestRunner::class)
class CheckoutJobsTest {
    /**
     * Reassigned in setUp, so every test gets a fresh panel and store.
     */
    private lateinit var panel: Panel
    private lateinit var main: MainActivity
    private val email = "demo@example.com"

    @Before fun setUp() {
        panel = AppHost.startPanel()
        // No balance unless a test gives one, so the page's summary (which shows the balance the
        // My tab loads) does not depend on that tab.
        panel.store.users[email]!!.balance = 0.0
        main = AppHost.openLoggedIn(email)
    }

    @After fun tearDown() { panel.stop() }

    /**
     * A getter, so every use reads the user record the panel currently holds.
     */
    private val user get() = panel.store.users[email]!!

    /** Taps the bottom tab "套餐" and waits for its loads to end with cards shown. */
    private fun openPlans(): PlanFragment {
        // Index 1 of items and fragments is the Plans tab.
        main.items[1].performClick()
        val plans = main.fragments[1] as PlanFragment
        // Ready only when cards exist and the progress bar has left VISIBLE; waitFor's false
        // result fails the test.
        assertTrue(AppHost.waitFor { plans.planLayout.childCount > 0 && plans.progressBar.visibility != View.VISIBLE })
        return plans
    }

    /**
     * first() throws when no card carries that name, which fails the test at the lookup.
     */
    private fun card(plans: PlanFragment, name: String): View =
        (0 until plans.planLayout.childCount).map { plans.planLayout.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name).text == name }

    private fun buy(plans: PlanFragment, name: String) {
        card(plans, name).findViewById<View>(R.id.action_layout).performClick()
        // The condition is never true, so this only lets posted work run for the short limit
        // given; its result is ignored.
        AppHost.waitFor(1) { false }
    }

    private fun checkoutPage(): CheckoutFragment {
        var page: CheckoutFragment? = null
        assertTrue(AppHost.waitFor {
            // The checkout page must be found by its tag, be visible and have its binding set
            // before it counts as open.
            page = main.supportFragmentManager.findFragmentByTag("FF_my_order_create") as CheckoutFragment?
            page?.isVisible == true && page?.binding != null
        })
        return page!!
    }

    /** Plans tab → buy the plan → its checkout page. */
    private fun checkoutOf(name: String): CheckoutFragment {
        buy(openPlans(), name)
        return checkoutPage()
    }

    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Orders placed for the user beforehand, straight through the panel's API. */
    private fun call(path: String, vararg form: Pair<String, String>) {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        // The order API path is joined to the app's own base URL and sent with the user's authData
        // header.
        val request = Request.Builder().url(main.getUrl() + "/api/us/client/v1/user/" + path)
            .header("Authorization", user.authData).post(body).build()
        // Runs synchronously and closes the response without reading it, so a failed setup call
        // shows up only in later assertions.
        OkHttpClient().newCall(request).execute().close()
    }

    /**
     * Orders are kept per user id; a user without orders gives an empty list rather than null.
     */
    private fun orders(): List<JsonObject> = panel.store.orders[user.id] ?: emptyList()

    @Test
    fun plansTabShowsGroupTabsCardsFlagsAndTheLevel() {
        val plans = openPlans()
        assertEquals(listOf("常规套餐", "加购流量"), texts(plans.groupNav))
        // Tab 0: the group's shown plans (not the hidden one), with prices, conf tags and lines.
        assertEquals(listOf("标准套餐", "高级年卡"), (0 until plans.planLayout.childCount).map {
            plans.planLayout.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() })
        val standard = card(plans, "标准套餐")
        assertTrue(texts(standard).containsAll(listOf("适合日常上网与追剧", "热门", "不限速", "每月 100 GB 流量", "¥ 15/月")))
        assertTrue(texts(card(plans, "高级年卡")).containsAll(listOf("365天", "5台+", "每月 300 GB 流量", "¥ 120/半年")))
        // Tapping the card turns it to its flags.
        standard.findViewById<View>(R.id.image_control_left).performClick()
        assertTrue(texts(standard).containsAll(listOf("香港", "日本")))
        // After the flip the card's traffic line is no longer among its texts.
        assertFalse(texts(standard).contains("每月 100 GB 流量"))
        // Tab 1: its own plans and the ones listed in the group.
        plans.groupNav.getChildAt(1).performClick()
        assertTrue(texts(plans.planLayout).containsAll(listOf("流量包", "¥ 8/一次", "内测套餐", "标准套餐")))
        // Tab 1 lists its own plans plus the listed plan from tab 0, but not the other plan of tab
        // 0.
        assertFalse(texts(plans.planLayout).contains("高级年卡"))
        // The level badge: the subscribed plan's group.
        assertTrue(AppHost.waitFor { JsonUtil.fromJsonMap(main.getXbData("level"))?.get("levelName") == "常规套餐" })
    }

    @Test
    fun pullToRefreshLoadsThePanelsNewPrices() {
        val plans = openPlans()
        // 1200 cents becomes the shown price 1200 / 100 = 12.
        panel.store.catalogue.getAsJsonArray("plans")[0].asJsonObject.addProperty("month_price", 1200)
        plans.refreshLayout.isRefreshing = true
        // Setting isRefreshing alone does not fire the listener, so the private mListener is read
        // by reflection and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(plans.refreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(AppHost.waitFor { texts(plans.planLayout).contains("¥ 12/月") && !plans.refreshLayout.isRefreshing })
    }

    @Test
    fun buyingAPlanOpensCheckoutWherePeriodAndPaymentSetTheTotal() {
        val page = checkoutOf("标准套餐")
        val item = page.binding!!
        assertEquals("标准套餐", item.planName.text)
        // Each period gives three texts: name, price and original price.
        assertEquals(listOf("月卡", "15", "20", "季卡", "40", "60", "年卡", "150", "150"), texts(item.planPps))
        assertEquals(listOf("支付宝", "USDT"), texts(item.payRadio))
        // First method preselected: 2 % of 15.
        assertTrue(item.payRadio.getChildAt(0).findViewById<CheckBox>(R.id.icon_select).isChecked)
        assertEquals("-¥0.3", item.methodValueText.text)
        // The total is price plus fee: 15 + 0.3 = 15.3.
        assertEquals("15.3", item.totalText.text)
        // The quarter; then USDT's fixed fee; then back to 2 %, now of 40.
        item.planPps.getChildAt(1).performClick()
        assertEquals("40", item.priceText.text)
        assertEquals("60", item.originalPriceText.text)
        item.payRadio.getChildAt(1).performClick()
        // USDT's fee is a fixed 1, so 40 + 1 = 41.
        assertEquals("-¥1", item.methodValueText.text)
        assertEquals("41", item.totalText.text)
        // Picking one method unchecks the other, so only one can be selected.
        assertFalse(item.payRadio.getChildAt(0).findViewById<CheckBox>(R.id.icon_select).isChecked)
        assertTrue(item.payRadio.getChildAt(1).findViewById<CheckBox>(R.id.icon_select).isChecked)
        item.payRadio.getChildAt(0).performClick()
        // 2 % of 40 is 0.8, so the total is 40 + 0.8 = 40.8.
        assertEquals("-¥0.8", item.methodValueText.text)
        assertEquals("40.8", item.totalText.text)
    }

    @Test
    fun buyRefusesAPlanWithoutPriceAndWarnsBeforeReplacingTheActivePlan() {
        // With this balance the checkout call below pays the order at once, so the user gets an
        // active plan and no pending order.
        user.balance = 100000.0
        call("order/save", "plan_id" to "1", "period" to "month_price")
        call("order/checkout", "trade_no" to orders()[0]["trade_no"].asString, "method" to "1")
        val plans = openPlans()
        plans.groupNav.getChildAt(1).performClick()
        buy(plans, "内测套餐")
        // A plan without any price is refused with a toast and no dialog.
        assertEquals("该套餐未配置价格，不允许购买", toast())
        plans.groupNav.getChildAt(0).performClick()
        buy(plans, "高级年卡")
        // With no pending order, only the overwrite warning is shown.
        assertEquals("请注意，变更订阅会导致当前订阅被覆盖！", dialog().findViewById<TextView>(android.R.id.message)!!.text)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("高级年卡", checkoutPage().binding!!.planName.text)
        // Confirming the overwrite opens checkout without touching orders: the one paid order
        // keeps status 3.
        assertEquals(3, orders().single()["status"].asInt)
    }

    @Test
    fun buyWithAPendingOrderCancelsItFirst() {
        // An unpaid order is left pending, which makes the next buy ask to cancel it.
        call("order/save", "plan_id" to "2", "period" to "year_price")
        val plans = openPlans()
        buy(plans, "标准套餐")
        assertEquals("您还有未完成的订单，购买前需要先取消，确定要取消之前的订单吗？",
            dialog().findViewById<TextView>(android.R.id.message)!!.text)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("标准套餐", checkoutPage().binding!!.planName.text)
        // The pending order is now cancelled (status 2) and is still the only order.
        assertEquals(2, orders().single()["status"].asInt)
    }

    @Test
    fun buyWhenThePendingOrderWasCancelledMeanwhileStillOpensCheckout() {
        call("order/save", "plan_id" to "2", "period" to "year_price")
        buy(openPlans(), "标准套餐")
        // cancelled elsewhere while the warning shows: the panel answers that only pending orders can be cancelled
        call("order/cancel", "trade_no" to orders().single()["trade_no"].asString)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Checkout opens even though the panel refused the app's own cancel request.
        assertEquals("标准套餐", checkoutPage().binding!!.planName.text)
    }

    @Test
    fun aCouponLowersThePriceByPercentOrByAmount() {
        val page = checkoutOf("标准套餐")
        val item = page.binding!!
        item.couponInput.setText("SAVE20")
        item.verifyButton.performClick()
        assertTrue(AppHost.waitFor { item.couponLayout.visibility == View.VISIBLE })
        // 20 % of 15 is 3.
        assertEquals("-¥3", item.couponValueText.text)
        // The fee stays 0.3, 2 % of the undiscounted 15, so 15 - 3 + 0.3 = 12.3.
        assertEquals("12.3", item.totalText.text)
        item.couponInput.setText("MINUS5")
        // Editing the code hides the applied coupon until it is verified again.
        assertEquals(View.GONE, item.couponLayout.visibility)
        item.verifyButton.performClick()
        assertTrue(AppHost.waitFor { item.couponLayout.visibility == View.VISIBLE })
        assertEquals("-¥5", item.couponValueText.text)
        // The order is saved with it.
        item.actionButton.performClick()
        assertTrue(AppHost.waitFor { orders().isNotEmpty() })
        assertEquals(500, orders().single()["discount_amount"].asInt)
        // Both in cents: discount 500, total 1500 - 500 = 1000; the method fee is not part of
        // total_amount.
        assertEquals(1000, orders().single()["total_amount"].asInt)
        // and paid for: the QR panel shows once the app's checkout call is answered
        assertTrue(AppHost.waitFor { item.popupLayout.visibility == View.VISIBLE })
    }

    @Test
    fun couponCheckRefusesAnEmptyCodeAndShowsThePanelsRefusal() {
        val item = checkoutOf("标准套餐").binding!!
        item.verifyButton.performClick()
        AppHost.waitFor(1) { false }
        // An empty code is refused with a toast before any coupon is shown.
        assertEquals("请输入优惠码", toast())
        item.couponInput.setText("NOPE")
        item.verifyButton.performClick()
        assertTrue(AppHost.waitFor { toast() == "优惠券无效" })
        // A refused code leaves the coupon row hidden.
        assertEquals(View.GONE, item.couponLayout.visibility)
    }

    @Test
    fun placingAnOrderShowsTheQrPanelAndClosingItCancelsTheOrder() {
        val page = checkoutOf("标准套餐")
        val item = page.binding!!
        item.actionButton.performClick()
        assertTrue(AppHost.waitFor { orders().isNotEmpty() })
        val order = orders().single()
        // The amount is in cents and includes the fee: 1500 + 30 = 1530.
        val link = "https://qr.alipay.example.com/pay?trade_no=${order["trade_no"].asString}&amount=1530"
        assertTrue(AppHost.waitFor { item.qrcodeText.text.toString() == "二维码链接：$link" })
        assertEquals(View.VISIBLE, item.popupLayout.visibility)
        // The amount text shows the price of 15 without the fee.
        assertEquals("15", item.amountText.text)
        item.copyButton.performClick()
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link, clip.getItemAt(0).text)
        item.actionIcon.performClick()
        // order is the store's own object, so its status is read again after the panel changes it
        // in place: closing the panel cancels the order (status 2) and clears orderData.
        assertTrue(AppHost.waitFor { order["status"].asInt == 2 && item.popupLayout.visibility == View.GONE })
        assertNull(page.orderData)
    }

    @Test
    fun placingAnOrderWithAPaymentPageMethodOpensItsAddress() {
        val page = checkoutOf("标准套餐")
        page.binding!!.payRadio.getChildAt(1).performClick()
        page.binding!!.actionButton.performClick()
        var started: Intent? = null
        // nextStartedActivity hands each intent out once, so it is kept in started inside the
        // poll.
        assertTrue(AppHost.waitFor { shadowOf(main).nextStartedActivity?.also { started = it } != null })
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        // The second method's fixed fee of 1 shows as 1500 + 100 = 1600 cents.
        assertEquals("https://pay.example.com/checkout?trade_no=${orders().single()["trade_no"].asString}&amount=1600",
            started.dataString)
    }

    @Test
    fun anOrderTheBalanceCoversIsPaidAtOnce() {
        user.balance = 100000.0
        val before = user.expiredAt!!
        val page = checkoutOf("标准套餐")
        page.binding!!.actionButton.performClick()
        assertTrue(AppHost.waitFor { toast() == "购买成功" })
        assertEquals(3, orders().single()["status"].asInt)
        // expiredAt counts seconds, and a monthly plan adds 30 × 86400 = 2592000.
        assertEquals(before + 30 * 86400, user.expiredAt!!)
        assertTrue(AppHost.waitFor { !page.isVisible })
    }

    @Test
    fun placingAnOrderWithoutPaymentMethodIsRefused() {
        // add() with an existing member name replaces it, so the catalogue has no payment methods.
        panel.store.catalogue.add("payments", JsonArray())
        val page = checkoutOf("标准套餐")
        assertEquals(0, page.binding!!.payRadio.childCount)
        page.binding!!.actionButton.performClick()
        AppHost.waitFor(1) { false }
        assertEquals("请选择支付方式", toast())
        // The refusal comes before any order is saved.
        assertTrue(orders().isEmpty())
    }
}
