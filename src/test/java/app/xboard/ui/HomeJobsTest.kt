package app.xboard.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xb.xboardnext.AppHost
import com.xb.xboardnext.AppHost.prefs
import com.xb.xboardnext.AppHost.toast
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import io.nekohasekai.libbox.OutboundGroup
import io.nekohasekai.sfa.bg.VPNService
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.utils.CommandClient
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import panel.Panel
import java.io.File
import java.time.Duration

/**
 * The Home tab's jobs against the panel stand-in and the libbox stand-in: traffic, the node list from
 * the subscription, latency, node choice, routing mode, update / re-test, connect and disconnect,
 * the two panes. The test plays the system's part for the VPN service: it binds the app to the
 * service and runs each start the app asks for.
 */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private lateinit var panel: Panel
    private lateinit var main: MainActivity
    private lateinit var home: HomeFragment
    private lateinit var service: ServiceController<VPNService>
    private val app get() = RuntimeEnvironment.getApplication()
    private val b get() = home.binding!!
    private val served = Regex("\\d+ms")
    private var starts = 0

    @Before fun setUp() {
        panel = AppHost.startPanel()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // the user gave the VPN consent before (Robolectric's default asks for it every time)
        ShadowVpnService.setPrepareResult(null)
        service = Robolectric.buildService(VPNService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VPNService::class.java), service.get().onBind(Intent())
        )
    }

    @After fun tearDown() {
        // the core a start just began is handed to the service on the main thread: let that run first
        AppHost.waitFor(1) { false }
        ShadowVpnService.reset()
        service.destroy()
        panel.stop()
    }

    /** Logs in as the user and opens the main screen on the Home tab, its subscription imported. */
    private fun start(email: String = "demo@example.com", password: String = "demo12345", imported: Boolean = true) {
        main = AppHost.openLoggedIn(email, password)
        home = main.fragments[0] as HomeFragment
        if (imported) assertTrue(waitFor { Settings.selectedProfile > 0 && home.options.isNotEmpty() })
    }

    /**
     * As the system: starts the service each time the app asks, then runs the looper until the
     * condition holds. Robolectric lists binds among the started services too; the app's own starts
     * (ServiceStartCoroutine) carry FLAG_ACTIVITY_SINGLE_TOP.
     */
    private fun waitFor(seconds: Long = 15, condition: () -> Boolean) = AppHost.waitFor(seconds) {
        while (true) {
            val asked = shadowOf(app).nextStartedService ?: break
            if (asked.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) service.startCommand(0, ++starts)
        }
        condition()
    }

    /**
     * Clicks the view and waits until one of the toasts shown since is the text: the version check
     * that follows the log-in may show its own toast right after it.
     */
    private fun clickShows(view: View, text: String): Boolean {
        val before = AppHost.toasts().size
        view.performClick()
        return waitFor { text in AppHost.toasts().drop(before) }
    }

    /** Lets the main looper's clock run on (animations, delayed posts). */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Every node's latency measured and saved (the panel opens on the saved list). */
    private fun measured() = waitFor {
        home.options.isNotEmpty() && prefs("0").getString("home_options", "")!!.let { it.length > 2 && !it.contains("\"num\":999") }
    }

    /** Opens the node panel by its row and gives the rows as name to latency text. */
    private fun openPanel(): Map<String, String> {
        b.nameText.performClick()
        assertTrue(waitFor { b.optionsPanel.visibility == View.VISIBLE && b.optionsListView.childCount > 0 })
        return rows()
    }

    private fun rows(): Map<String, String> {
        val list = b.optionsListView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.node_name).text.toString() to it.findViewById<TextView>(R.id.node_ping).text.toString()
        }
    }

    private fun row(name: String): View {
        val list = b.optionsListView
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.node_name).text == name }
    }

    private fun choose(name: String) {
        val row = row(name)
        val list = b.optionsListView
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.adapter.getItemId(position))
    }

    private fun connect() {
        b.profilePanel.performClick()
        assertTrue("status ${main.statusState.value}, up ${b.uplinkText.text}",
            waitFor { main.statusState.value == Status.Started && b.uplinkText.text == "0 B/s" })
    }

    /** What the running core reports through the app's command client of that kind (null: not running). */
    private fun <T> core(type: CommandClient.ConnectionType, read: (MutableList<T>) -> CommandClient.Handler): T? {
        val seen = mutableListOf<T>()
        val client = CommandClient(GlobalScope, type, read(seen))
        client.connect()
        AppHost.waitFor(2) { seen.isNotEmpty() }
        client.disconnect()
        return seen.lastOrNull()
    }

    private fun selectedNode() = core<String>(CommandClient.ConnectionType.Groups) { seen ->
        object : CommandClient.Handler {
            override fun updateGroups(newGroups: List<OutboundGroup>) {
                seen += newGroups.first { it.tag == "节点选择" }.selected
            }
        }
    }

    private fun clashMode() = core<String>(CommandClient.ConnectionType.ClashMode) { seen ->
        object : CommandClient.Handler {
            override fun initializeClashMode(modeList: List<String>, currentMode: String) {
                seen += currentMode
            }
        }
    }

    private fun drawableId(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun trafficBarShowsUsedOfTotalAndTheShareLeft() {
        start()
        // demo: 1 GB up + 9 GB down of 100 GB
        assertEquals("10 GB / 100 GB", b.subtitleView.text.toString())
        assertEquals(90, b.progress.progress)
    }

    @Test
    fun nodeListComesFromTheSubscriptionAndItsConfigBecomesTheSelectedProfile() {
        start()
        // the info entries (剩余流量, 套餐到期) are left out; flags come from data/flags.json
        assertEquals(listOf("香港 01", "日本 01", "新加坡 01", "美国 01"), home.options.map { it.label }.filter { it != "自动选择" })
        assertEquals("/flags/jp.png", home.options.first { it.label == "日本 01" }.imgSrc)
        val profile = ProfileManager.get(Settings.selectedProfile)!!
        val config = File(profile.typed.path).readText()
        assertTrue(config.contains("\"节点选择\"") && config.contains("rules/geosite/cn.srs") && config.contains("Remote-DNS-Resolver"))
        assertEquals(listOf("自动选择", "香港 01", "日本 01", "新加坡 01", "美国 01"), openPanel().keys.toList())
        assertNotNull(row("日本 01").findViewById<ImageView>(R.id.node_bg).drawable)
    }

    @Test
    fun eachNodeShowsItsLatencyByTcpProbe() {
        start()
        // the stand-in listens for its own nodes; 美国 01 is at an address nobody answers
        assertTrue(measured())
        val rows = openPanel()
        val local = listOf("香港 01", "日本 01", "新加坡 01")
        assertTrue(rows.toString(), local.all { served.matches(rows[it]!!) })
        // as measured: nodes on this host answer within a few milliseconds
        assertTrue(rows.toString(), local.any { rows[it]!!.removeSuffix("ms").toInt() < 20 })
        assertEquals("超时", rows["美国 01"])
    }

    @Test
    fun nodePanelOpensAndClosesFromTheSelectedNodeRow() {
        start()
        assertEquals("自动选择", b.nameText.text.toString())
        openPanel()
        b.nameText.performClick()
        advance(400)
        assertEquals(View.GONE, b.optionsPanel.visibility)
        b.keyLabel.performClick()
        assertTrue(waitFor { b.optionsPanel.visibility == View.VISIBLE })
    }

    @Test
    fun choosingANodeSavesItAndShowsItWithLatencyAndFlag() {
        start()
        assertTrue(measured())
        openPanel()
        choose("日本 01")
        advance(400)
        assertEquals("日本 01", b.nameText.text.toString())
        assertEquals("日本 01", prefs("").getString("home_selectName", null))
        assertTrue(served.matches(b.latencyText.text))
        assertEquals(View.VISIBLE, b.flagIcon.visibility)
        assertNotNull(b.flagIcon.drawable)
        assertEquals(View.GONE, b.optionsPanel.visibility)
    }

    @Test
    fun connectStartsTheServiceAndDisconnectStopsIt() {
        start()
        openPanel()
        choose("日本 01")
        assertEquals("未连接", b.infoText.text.toString())
        connect()
        assertEquals("已连接", b.infoText.text.toString())
        assertEquals(R.drawable.icon_stop, drawableId(b.profilePanel))
        assertEquals("0 B/s", b.downlinkText.text.toString())
        // the node chosen before is selected in the core once its Started reaches the screen
        assertTrue(waitFor { selectedNode() == "日本 01" })
        b.profilePanel.performClick()
        assertTrue(waitFor { b.infoText.text == "未连接" && selectedNode() == null })
        assertEquals(R.drawable.icon_start, drawableId(b.profilePanel))
        // and once more after the stop: a new core, its status again on the screen
        connect()
        assertTrue(waitFor { selectedNode() == "日本 01" })
    }

    @Test
    fun connectAsksForVpnConsentFirstAndStartsOnceGiven() {
        start()
        val consent = Intent("android.net.vpn.action.CONSENT")
        ShadowVpnService.setPrepareResult(consent)
        b.profilePanel.performClick()
        assertTrue(waitFor { shadowOf(main).peekNextStartedActivityForResult() != null })
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(consent.action, asked.intent.action)
        assertEquals(0, starts)
        ShadowVpnService.setPrepareResult(null)
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertTrue(waitFor { main.statusState.value == Status.Started && b.uplinkText.text == "0 B/s" })
        assertEquals("已连接", b.infoText.text.toString())
        assertEquals(1, starts)
    }

    @Test
    fun choosingANodeWhileConnectedSelectsItInTheCore() {
        start()
        connect()
        openPanel()
        choose("新加坡 01")
        // the app restarts the service on a node change; the new core gets the node once started
        assertTrue("starts $starts, core ${selectedNode()}, status ${main.statusState.value}, ${b.infoText.text}",
            waitFor(20) { starts == 2 && selectedNode() == "新加坡 01" })
        assertEquals("已连接", b.infoText.text.toString())
    }

    @Test
    fun routingModeByTabsAndSpinnerIsKeptAndAppliedToTheRunningCore() {
        start()
        b.secondTabLayout.performClick()
        assertEquals("direct", home.selectedMode)
        assertEquals(R.drawable.ic_direct_active, drawableId(b.secondTabIcon))
        assertEquals(R.drawable.home, drawableId(b.firstTabIcon))
        connect()
        b.thirdTabLayout.performClick()
        assertTrue(waitFor { clashMode() == "global" })
        b.spinnerMode.setSelection(1)
        assertTrue(waitFor { home.selectedMode == "direct" })
        assertEquals("直连模式", prefs("").getString("home_selectMode", null))
        assertTrue(waitFor { clashMode() == "direct" })
    }

    @Test
    fun updateSubscriptionReloadsTheNodesAndRetestMeasuresThemAgain() {
        start()
        // the operator withdraws 新加坡 01
        panel.store.catalogue.getAsJsonArray("nodes").remove(2)
        b.headerPanel.performClick()
        advance(600)
        assertEquals("订阅已更新，共3个节点", toast())
        assertEquals(listOf("香港 01", "日本 01", "美国 01"), home.options.map { it.label })
        assertTrue(b.headerPanel.isEnabled)
        b.closeButton.performClick()
        advance(600)
        assertEquals("延迟测试完成，共3个节点", toast())
        assertTrue(measured())
    }

    @Test
    fun anUpdateTheCoreRefusesKeepsTheImportedProfileSelectedAndItsConfig() {
        start()
        val imported = main.selectedProfile!!
        val config = File(imported.typed.path)
        // the operator names a second node 日本 01: the list still shows, the core refuses two outbounds of one tag
        panel.store.catalogue.getAsJsonArray("nodes")[2].asJsonObject.addProperty("name", "日本 01")
        b.headerPanel.performClick()
        // the import ends by selecting a profile again, the last one listed when it fails
        assertTrue(waitFor { main.selectedProfile !== imported })
        assertEquals(listOf(imported.id), ProfileManager.list().map { it.id })
        assertEquals(imported.id, Settings.selectedProfile)
        assertTrue(config.readText().contains("新加坡 01"))
    }

    @Test
    fun withoutNodesOrPanelAddressTheButtonsWarn() {
        // a user without a plan gets no nodes, so nothing is imported
        panel.store.addUser("new@example.com", "new12345")
        start("new@example.com", "new12345", imported = false)
        assertTrue(waitFor { prefs("0").getString("home_subList", "")!!.isNotEmpty() })
        assertTrue(clickShows(b.profilePanel, "未找到配置，请先更新订阅"))
        assertTrue(clickShows(b.headerPanel, "没有可用的节点，请先更新订阅"))
        prefs("").edit().putString("XBOARD_URL", "").commit()
        assertTrue(clickShows(b.closeButton, "服务地址为空，请稍后重试"))
        assertEquals("未连接", b.infoText.text.toString())
    }

    @Test
    fun twoPaneSwitcherByTabsAndBySwipe() {
        start()
        b.rightTabText.performClick()
        assertEquals(View.VISIBLE, b.rightTabLayout.visibility)
        assertEquals(View.GONE, b.leftTabLayout.visibility)
        b.leftTabText.performClick()
        assertEquals(View.VISIBLE, b.leftTabLayout.visibility)
        swipe(b.tabSwitchLayout, -200f)
        assertEquals(View.VISIBLE, b.rightTabLayout.visibility)
        assertEquals(View.GONE, b.leftTabLayout.visibility)
        swipe(b.tabSwitchLayout, 200f)
        assertEquals(View.VISIBLE, b.leftTabLayout.visibility)
        // a short drag springs back
        swipe(b.tabSwitchLayout, -40f)
        assertEquals(View.VISIBLE, b.leftTabLayout.visibility)
    }

    private fun swipe(view: View, dx: Float) {
        val down = SystemClock.uptimeMillis()
        fun event(action: Int, x: Float, t: Long) = MotionEvent.obtain(down, down + t, action, x, 300f, 0)
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 500f, 0))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500f + dx / 2, 100))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500f + dx, 200))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 500f + dx, 300))
        advance(300)
    }
}
