/*
 * Robolectric tests for the pages behind the My tab's menu rows. Each page is opened by a
 * simulated row tap against a freshly started panel, and data is seeded straight into the panel's
 * store. setUp opens the logged-in activity and switches to tab 3. Helpers drain the main looper,
 * gather every TextView text under a view, read the latest toast and the clipboard, and fetch the
 * user's rows from a store map. The tests cover the order list and copying, notices and their read
 * mark, and a notice's coupon claim through the page script's callback. They also cover the coupon
 * list and the invite page: codes, sharing, commission transfer and withdrawals. Money in the
 * store is in cents, so 12345 is shown as 123.45 yuan.
 */
package app.notice

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.invite.InviteFragment
import app.orders.OrderListFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.xb.xboardnext.AppHost
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import io.nekohasekai.sfa.ui.shared.JsResultCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import panel.Panel
import wallet.WalletFragment

/** The pages of the My tab's menu (orders, notices, my coupons, invite and wallet) against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyPagesJobsTest {
    private lateinit var panel: Panel
    private lateinit var main: MainActivity
    /**
     * Getters, so each use reads the panel that belongs to the current test.
     */
    private val store get() = panel.store
    private val user get() = store.users["demo@example.com"]!!

    @Before fun setUp() {
        panel = AppHost.startPanel()
        main = AppHost.openLoggedIn()
        // Index 3 is the My tab; idle lets its first load settle before any row is tapped.
        main.items[3].performClick()
        idle()
    }

    @After fun tearDown() { panel.stop() }

    /**
     * Runs everything queued on the main looper, so work posted by a click has finished before
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps a row of the My tab's menu (0 notices, 1 orders, 2 my coupons, 4 invite) and gives its page. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> openRow(row: Int): T {
        // The page is the frame of the tapped option. The cast is unchecked, so a wrong row index
        // fails at the caller with a ClassCastException.
        val my = main.fragments[3] as MyFragment
        tapRow(my.requireView().findViewById(R.id.list_view), row)
        return my.options[row].frame as T
    }

    private fun tapRow(list: ListView, row: Int) {
        // The row view is built fresh through the adapter, so the item click fires without any
        // layout pass.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        idle()
    }

    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()

    /**
     * Gives an empty string when no toast was shown; otherwise all texts of the toast's view are
     * joined.
     */
    private fun toast(): String = ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() } ?: ""

    private fun clip(): String? =
        (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    private fun json(s: String): JsonObject = JsonParser.parseString(s).asJsonObject

    /**
     * The list returned is the user's own mutable list in that store map, so adding to it seeds
     * the panel.
     */
    private fun list(kind: Map<Int, List<JsonObject>>): MutableList<JsonObject> = store.rows(kind, user)

    // ---- orders ----

    private fun order(tradeNo: String, period: String, total: Int, status: Int, createdAt: Long) = json(
        """{"trade_no":"$tradeNo","period":"$period","total_amount":$total,"status":$status,"created_at":$createdAt,
            "plan":${store.catalogue.getAsJsonArray("plans")[0]}}""")

    @Test
    fun ordersAreListedWithPlanAmountDateAndStatusAndATradeNumberIsCopied() {
        // Three orders are seeded, one with period deposit; the page lists two, but all three
        // reach the cached data.
        list(store.orders).addAll(listOf(order("T-PAID", "month_price", 3000, 3, 1767225600),
            order("T-DEPOSIT", "deposit", 5000, 3, 1767229200), order("T-WAIT", "year_price", 1550, 0, 1767232800)))
        val page = openRow<OrderListFragment>(1)
        assertTrue(AppHost.waitFor { page.listView.adapter?.count == 2 && page.progressBar.visibility == View.GONE })
        assertTrue(main.getXbData("order")!!.contains("T-DEPOSIT"))
        val plan = store.catalogue.getAsJsonArray("plans")[0].asJsonObject["name"].asString
        val newest = page.listView.adapter.getView(0, null, page.listView)
        val texts = texts(newest)
        // The newest row is the pending order: 1550 cents shows as -¥15.5.
        assertTrue(texts.toString(), texts.containsAll(listOf(plan, "-¥15.5", "待支付")))
        assertTrue(texts.any { it.startsWith("2026年01月") })
        assertEquals("支付成功", texts(page.listView.adapter.getView(1, null, page.listView)).last { it.startsWith("支付") })

        // The row's copy button puts the trade number on the clipboard.
        newest.findViewById<View>(R.id.order_go).performClick()
        assertEquals("T-WAIT", clip())
        assertTrue(toast().contains(main.getString(R.string.copy_success)))
        // Tapping a whole row copies its trade number too; row 1 is the paid order.
        tapRow(page.listView, 1)
        assertEquals("T-PAID", clip())
    }

    @Test
    fun withoutOrdersTheOrderPageShowsItsEmptyText() {
        val page = openRow<OrderListFragment>(1)
        // An empty answer is cached as "[]"; no adapter is set, and the header stays visible.
        assertTrue(AppHost.waitFor { page.progressBar.visibility == View.GONE && main.getXbData("order") == "[]" })
        assertEquals(null, page.listView.adapter)
        assertEquals(View.VISIBLE, page.bindings!!.header.visibility)
    }

    // ---- notices ----

    private fun noticeRows(page: NoticeListFragment) = (0 until page.listView.adapter.count).map { page.listView.adapter.getView(it, null, page.listView) }

    @Test
    fun aNoticeOpensItsDetailAndIsMarkedReadOnThePanel() {
        val page = openRow<NoticeListFragment>(0)
        assertTrue(AppHost.waitFor { page.listView.adapter?.count == 2 })
        assertEquals(listOf("欢迎使用", "节点维护通知"), noticeRows(page).map { it.findViewById<TextView>(R.id.notice_name).text.toString() })
        // Both notices start with their unread mark visible.
        assertTrue(noticeRows(page).all { it.findViewById<View>(R.id.notice_read).visibility == View.VISIBLE })

        tapRow(page.listView, 1)
        val detail = main.supportFragmentManager.findFragmentByTag("FF_my_msg1") as NoticeDetailFragment
        assertTrue(detail.isVisible)
        assertEquals("节点维护通知", detail.binding!!.titleText.text.toString())
        assertTrue((detail.binding!!.rightPanel as TextView).text.contains("本周六凌晨进行节点维护"))
        // The read report for notice "2" is sent in the background, so it is polled.
        assertTrue(AppHost.waitFor { store.noticesRead[user.id]?.contains("2") == true })

        // The left panel leads back to the list.
        detail.binding!!.leftPanel.performClick()
        idle()
        assertTrue(page.isVisible)
        // Only the opened notice loses its mark; the other stays unread.
        assertTrue(AppHost.waitFor { noticeRows(page)[1].findViewById<View>(R.id.notice_read).visibility == View.INVISIBLE })
        assertEquals(View.VISIBLE, noticeRows(page)[0].findViewById<View>(R.id.notice_read).visibility)
    }

    @Test
    fun aNoticesCouponLinkGoesUndecodedToThePageScriptAndTheCouponItGivesIsSaved() {
        // A third notice is added whose link carries a token in its query.
        store.catalogue.getAsJsonArray("notices").add(json(
            """{"id":"9","type":"system","name":"领券通知","content":"<p><a href=\"https://x.example/coupon?c2VjcmV0VG9rZW4\">点击领取</a></p>",
                "link":"","status":"Y","ctime":1765700000000,"etime":1893456000000}"""))
        val page = openRow<NoticeListFragment>(0)
        assertTrue(AppHost.waitFor { page.listView.adapter?.count == 3 })
        tapRow(page.listView, 2)
        val detail = main.supportFragmentManager.findFragmentByTag("FF_my_msg1") as NoticeDetailFragment
        // Tapping the right panel starts the claim through the page's web view.
        detail.binding!!.rightPanel.performClick()

        // The token goes to the page's own script as it stands; the script (which the test's web
        // view does not run) is the only thing that reads it, so the claim is followed up to here.
        val web = shadowOf(main.webview)
        assertTrue(web.lastEvaluatedJavascript.contains("atob(\"c2VjcmV0VG9rZW4\")"))
        val callback = web.lastEvaluatedJavascriptCallback as JsResultCallback
        // The callback handed to the web view is the one the rest of the test drives.
        assertEquals(1, callback.kind)

        // What the script hands back (a coupon) is saved for the user.
        callback.onReceiveValue("""{"name":"通知赠券","code":"NOTICE8","stime":1765700000000,"etime":1893456000000,"limitUse":1,"limitUser":1}""")
        assertTrue(AppHost.waitFor { list(store.userCoupons).any { it["code"].asString == "NOTICE8" } })
        assertTrue(AppHost.waitFor { toast().contains("领取成功") })
        // Claiming the same coupon a second time is refused, and the store still holds a single
        // copy.
        callback.onReceiveValue("""{"name":"通知赠券","code":"NOTICE8","stime":1765700000000,"etime":1893456000000,"limitUse":1,"limitUser":1}""")
        assertTrue(AppHost.waitFor { toast().contains("领取失败") })
        assertEquals(1, list(store.userCoupons).count { it["code"].asString == "NOTICE8" })
    }

    // ---- my coupons (third row) ----

    @Test
    fun myCouponsListsTheUsersCouponsAndCopiesACode() {
        val page = openRow<WalletFragment>(2)
        // The user's one stored coupon is loaded, and the progress bar is gone.
        assertTrue(AppHost.waitFor { page.listView.adapter?.count == 1 && page.progressBar.visibility == View.GONE })
        val row = page.listView.adapter.getView(0, null, page.listView)
        assertEquals("新用户立减券", row.findViewById<TextView>(R.id.coupon_name).text.toString())
        assertEquals("NEWUSER5", row.findViewById<TextView>(R.id.coupon_code).text.toString())
        // The validity is shown as two dates joined by " ~ ".
        assertTrue(row.findViewById<TextView>(R.id.coupon_time).text.contains(" ~ "))
        row.findViewById<View>(R.id.coupon_copy).performClick()
        // The row's copy button copies the code and shows the copy toast.
        assertEquals("NEWUSER5", clip())
        assertTrue(toast().contains(main.getString(R.string.copy_success)))
    }

    // ---- invite and wallet ----

    private fun code(code: String) = json("""{"code":"$code","pv":0,"status":0,"user_id":${user.id},"created_at":1767225600,"updated_at":1767225600}""")

    /**
     * Both records ask for 100; status is PAY_DONE or PAY_WAIT.
     */
    private fun withdrawOrder(id: String, status: String) = json(
        """{"id":"$id","email":"demo@example.com","orderNo":"WD$id","method":"支付宝","account":"acc$id","payNum":"0","payLimit":"100",
            "status":"$status","ctime":1767225600000,"etime":null}""")

    /** A user with commission 123.45 yuan, two invitees, two codes, commission got and pending, two withdraw orders. */
    private fun seedInvite() {
        // 12345 cents is 123.45 yuan.
        user.commissionBalance = 12345.0
        // Both new users name this user as inviter, which gives the registered count of 2.
        for (e in listOf("a@example.com", "b@example.com")) store.addUser(e, "password1").inviteUserId = user.id
        list(store.inviteCodes).addAll(listOf(code("CODE0001"), code("CODE0002")))
        // Confirmed: 300 + 500 = 800 cents = 8 yuan; pending: 100 cents = 1 yuan.
        list(store.commissions).addAll(listOf(
            json("""{"trade_no":"C-1","order_amount":3000,"get_amount":300,"created_at":1767225600,"pending":false}"""),
            json("""{"trade_no":"C-2","order_amount":5000,"get_amount":500,"created_at":1767232800,"pending":false}"""),
            json("""{"trade_no":"C-3","order_amount":1000,"get_amount":100,"created_at":1767240000,"pending":true}""")))
        list(store.withdrawOrders).addAll(listOf(withdrawOrder("1", "PAY_DONE"), withdrawOrder("2", "PAY_WAIT")))
    }

    private fun openInvite(codes: Int = 2): InviteFragment {
        val page = openRow<InviteFragment>(4)
        // Waits for the code rows, every withdraw record and the cached config that holds the
        // withdraw methods.
        assertTrue(AppHost.waitFor { page.itemInviteCode.childCount == codes && page.itemInviteM2.childCount == list(store.withdrawOrders).size
            && main.getXbData(page.keyPrefix + "config")!!.contains("commission_withdraw_method") })
        // The config answer is only cached: the page reads it when it is shown again.
        page.onHiddenChanged(false)
        return page
    }

    @Test
    fun theInvitePageShowsCodesStatsCommissionAndWithdrawRecords() {
        seedInvite()
        val page = openInvite()
        assertTrue(AppHost.waitFor { page.itemInviteM1.childCount == 2 && page.withdrawMethods == listOf("支付宝", "USDT") })
        val b = page.binding!!
        // Rate 10 % and the commission 12345 cents shown as 123.45 yuan.
        assertEquals(listOf("已注册用户数：2人", "累计获得佣金：8元", "确认中的佣金：1元", "10%", "佣金：￥123.45元"),
            listOf(b.registeredCount, b.totalCommission, b.pendingCommission, b.commissionRate, b.commission).map { it.text.toString() })
        assertEquals(listOf("CODE0001", "CODE0002"), (0..1).map { page.itemInviteCode.getChildAt(it).findViewById<TextView>(R.id.code).text.toString() })
        val newest = page.itemInviteM1.getChildAt(0)
        // The newest commission row is C-2: 500 cents shows as 5. The pending C-3 is not among the
        // two rows.
        assertEquals(listOf("5", "C-2"), listOf(R.id.in_amt, R.id.code).map { newest.findViewById<TextView>(it).text.toString() })
        val records = (0..1).map { page.itemInviteM2.getChildAt(it) }
        // Records are listed newest first: WD2, still waiting, comes before the finished WD1.
        assertEquals(listOf("WD2", "待确认"), texts(records[0]).take(2))
        assertEquals(listOf("WD1", "已完成"), texts(records[1]).take(2))
        // Only a waiting record has a cancel button.
        assertEquals(View.VISIBLE, records[0].findViewById<View>(R.id.btn_order).visibility)
        assertEquals(View.GONE, records[1].findViewById<View>(R.id.btn_order).visibility)
    }

    @Test
    fun theInviteLinkIsCopiedFromACodeRowAndFromBothShareButtons() {
        seedInvite()
        val page = openInvite()
        // The invite link is the base URL plus "/?code=" and the code.
        val link = main.getUrl() + "/?code=CODE0001"
        page.itemInviteCode.getChildAt(0).findViewById<View>(R.id.btn_copy).performClick()
        assertEquals(link, clip())
        page.itemInviteCode.getChildAt(1).findViewById<View>(R.id.btn_copy).performClick()
        page.shareInvite2.performClick()
        // Both share buttons copy the first code's link, whichever code row was copied before.
        assertEquals(link, clip())
        page.itemInviteCode.getChildAt(1).findViewById<View>(R.id.btn_copy).performClick()
        page.shareInvite1.performClick()
        assertEquals(link, clip())
        assertTrue(toast().contains(main.getString(R.string.copied)))
    }

    @Test
    fun sharingWithoutACodeCreatesOneAndCreateAddsMoreUpToThePanelsLimit() {
        // No codes are seeded, so the page waits for zero code rows.
        val page = openInvite(codes = 0)
        // Sharing with no code creates one on the panel and adds its row.
        page.shareInvite2.performClick()
        assertTrue(AppHost.waitFor { page.itemInviteCode.childCount == 1 })
        val first = list(store.inviteCodes)[0]["code"].asString
        assertEquals(first, page.itemInviteCode.getChildAt(0).findViewById<TextView>(R.id.code).text.toString())
        page.shareInvite2.performClick()
        assertEquals(main.getUrl() + "/?code=" + first, clip())

        // Creating codes 2 to 5 each adds one row; the sixth is refused and the store keeps 5.
        for (n in 2..5) {
            page.createInvite.performClick()
            assertTrue(AppHost.waitFor { page.itemInviteCode.childCount == n })
        }
        page.createInvite.performClick()
        assertTrue(AppHost.waitFor { toast().contains("已达到创建数量上限") })
        assertEquals(5, list(store.inviteCodes).size)
    }

    @Test
    fun aWaitingWithdrawRecordIsCancelled() {
        seedInvite()
        val page = openInvite()
        // Row 0 is WD2, the waiting record; it is stored at index 1 because it was added second.
        page.itemInviteM2.getChildAt(0).findViewById<View>(R.id.btn_order).performClick()
        assertTrue(AppHost.waitFor { texts(page.itemInviteM2.getChildAt(0)).getOrNull(1) == "已取消" })
        assertEquals("PAY_CANCEL", list(store.withdrawOrders)[1]["status"].asString)
        assertEquals(View.GONE, page.itemInviteM2.getChildAt(0).findViewById<View>(R.id.btn_order).visibility)
    }

    private fun openDialog(button: View): View {
        button.performClick()
        idle()
        // The dialog's root view is reached through its nextButton, so its fields can be found.
        return ShadowDialog.getLatestDialog().findViewById<View>(R.id.nextButton).rootView
    }

    @Test
    fun commissionIsTransferredToTheBalance() {
        seedInvite()
        val page = openInvite()
        val dialog = openDialog(page.transferBtn)
        // Shows the whole yuan of the 12345-cent commission.
        assertEquals("123", dialog.findViewById<TextView>(R.id.t_num).text.toString())
        // 81.35 yuan is 8134.999… cents as a double: whole cents are sent
        dialog.findViewById<EditText>(R.id.t_amount).setText("81.35")
        dialog.findViewById<View>(R.id.nextButton).performClick()
        assertTrue(AppHost.waitFor { toast().contains("转入成功") })
        // 12345 - 8135 = 4210 cents left, shown below as 42.1 yuan.
        assertEquals(4210.0, user.commissionBalance, 0.0)
        // This test keeps the store's starting balance of 1000 cents, so it grows to 1000 + 8135 =
        // 9135.
        assertEquals(1000.0 + 8135.0, user.balance, 0.0)
        assertTrue(AppHost.waitFor { !ShadowDialog.getLatestDialog().isShowing && page.binding!!.commission.text.toString() == "佣金：￥42.1元" })
        assertTrue(AppHost.waitFor { main.balance == 9135.0 })
    }

    @Test
    fun aTransferOfNothingOrOfMoreThanTheCommissionIsRefused() {
        seedInvite()
        val page = openInvite()
        val dialog = openDialog(page.transferBtn)
        for (amount in listOf("", "0", "-5", "abc")) {
            // Resetting before each try keeps a toast from an earlier amount from passing the
            // check.
            ShadowToast.reset()
            dialog.findViewById<EditText>(R.id.t_amount).setText(amount)
            dialog.findViewById<View>(R.id.nextButton).performClick()
            idle()
            assertTrue(amount, toast().contains("请输入转入金额"))
        }
        // 200 yuan is more than 123.45, so the panel refuses the transfer; the commission is
        // unchanged and the dialog stays open.
        dialog.findViewById<EditText>(R.id.t_amount).setText("200")
        dialog.findViewById<View>(R.id.nextButton).performClick()
        assertTrue(AppHost.waitFor { toast().contains("推广佣金余额不足") })
        assertEquals(12345.0, user.commissionBalance, 0.0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun commissionIsWithdrawnToAnAccountAndTheRequestIsListedAsWaiting() {
        seedInvite()
        val page = openInvite()
        assertTrue(AppHost.waitFor { page.withdrawMethods == listOf("支付宝", "USDT") })
        val dialog = openDialog(page.withdrawBtn)
        val methods = dialog.findViewById<Spinner>(R.id.t_method)
        assertEquals(2, methods.adapter.count)
        // Position 1 is the second withdraw method.
        methods.setSelection(1)
        idle()
        dialog.findViewById<EditText>(R.id.t_account).setText("TXyz0001")
        dialog.findViewById<View>(R.id.nextButton).performClick()
        assertTrue(AppHost.waitFor { toast().contains("提现申请已提交") })
        // the toast comes first, the order's save on the conf server after it
        assertTrue(AppHost.waitFor { list(store.withdrawOrders).size == 3 })
        val made = list(store.withdrawOrders).last()
        // The request records the full commission, 12345 cents, as the text 123.45.
        assertEquals(listOf("USDT", "TXyz0001", "123.45", "PAY_WAIT"), listOf("method", "account", "payLimit", "status").map { made[it].asString })
        // The new record makes three rows, and the dialog closes.
        assertTrue(AppHost.waitFor { page.itemInviteM2.childCount == 3 && !ShadowDialog.getLatestDialog().isShowing })
        assertEquals(listOf(made["orderNo"].asString, "待确认"), texts(page.itemInviteM2.getChildAt(0)).take(2))
    }

    @Test
    fun aWithdrawWithoutAccountOrBelowTheLimitIsRefused() {
        seedInvite()
        val page = openInvite()
        val dialog = openDialog(page.withdrawBtn)
        // An account of only spaces is refused like an empty one.
        dialog.findViewById<EditText>(R.id.t_account).setText("  ")
        dialog.findViewById<View>(R.id.nextButton).performClick()
        idle()
        assertTrue(toast().contains("请输入提现账号"))
        // Dropping the commission to 99.99 yuan makes the request fail for low balance, and no
        // record is added.
        user.commissionBalance = 9999.0
        dialog.findViewById<EditText>(R.id.t_account).setText("me@example.com")
        dialog.findViewById<View>(R.id.nextButton).performClick()
        assertTrue(AppHost.waitFor { toast().contains("当前余额不足") })
        assertEquals(2, list(store.withdrawOrders).size)
    }
}
