/*
 * Checks the My tab and the pages it opens (settings, notices, About, terms, the update dialog) on
 * a main screen started as a logged-in user. The tests run against a panel whose store they edit
 * for profiles, notices and versions. setUp starts the panel and sets the installed version to
 * 1.0.0; startLoggedIn lets the login screen log in first, then builds MainActivity and keeps its
 * controller for the notification test. Time moves by idling the main looper (runFor). Views,
 * dialogs, toasts and notifications are read from Robolectric's shadows through the helpers below.
 */
package com.xb.xboardnext.ui

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.webkit.WebView
import app.about.AboutFragment
import com.google.gson.JsonObject
import com.xb.xboardnext.AppHost
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MsgVo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import panel.Panel
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MyTabJobsTest {
    private lateinit var panel: Panel
    /**
     * Read through on each use; RuntimeEnvironment gives the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        panel = AppHost.startPanel()
        // 1.0.0 is what the panel offers as the newest version in these tests, so by default there
        // is no update; the update tests lower it to 0.9.5 first.
        installed("1.0.0")
    }
    @After fun tearDown() { panel.stop() }

    /** The version of the installed app, as the package manager reports it. */
    private fun installed(version: String) {
        // Changes the package info that Robolectric's package manager returns for the app, so code
        // asking for the app's version name gets this one.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
    }

    /**
     * The app as a logged-in user starts it: the login screen, with the account remembered, logs in
     * by itself (and keeps the panel's terms pages); then the main screen starts.
     */
    private fun startLoggedIn(): MainActivity {
        // Before the login screen is torn down, it must report being logged in and hold
        // my_setting2, so the main screen starts with both in place.
        AppHost.saveLogin(EMAIL, PASSWORD)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertTrue(AppHost.waitFor { login.get().isLogin() && !login.get().getXbData("my_setting2").isNullOrEmpty() })
        // Destroys the login screen and forgets its dialogs, so latestDialog below sees only
        // dialogs the main screen shows.
        login.pause().stop().destroy()
        ShadowDialog.reset()
        // Kept in controller so a test can later send the running screen a new intent.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get()
    }
    /**
     * Set only by startLoggedIn; reading it before that throws.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Taps the My tab of the bottom bar; waits for the panel's account in the header. */
    private fun openMyTab(main: MainActivity): MyFragment {
        main.findViewById<View>(R.id.content4).performClick()
        val tab = main.fragments[3] as MyFragment
        // The wait's result is not asserted; a test that needs the header filled checks it itself.
        AppHost.waitFor { tab.isVisible && text(tab.requireView(), R.id.tv_user_mail) == EMAIL }
        return tab
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Collects the non-blank text of every TextView under root, depth first in child order; a
     * dialog with a title and two lines gives those three strings in layout order.
     */
    private fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * Null when no dialog was shown since the last reset, or when the latest one is no longer
     * showing.
     */
    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    /**
     * Throws if no dialog is showing.
     */
    private fun dialogTexts() = texts(latestDialog()!!.window!!.decorView)
    /**
     * Toasts without a custom view are skipped; each custom one is read as its texts joined with
     * ", ".
     */
    private fun toasts() = shadowOf(app).shownToasts.mapNotNull { t -> t.view?.let { texts(it).joinToString() } }

    /**
     * Taps menu row i through a row view the adapter builds for it; by the list checked below, 0
     * is notices, 1 orders and 5 About.
     */
    private fun row(tab: MyFragment, i: Int) {
        val list = tab.requireView().findViewById<android.widget.ListView>(R.id.list_view)
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        AppHost.waitFor { true }
    }

    /**
     * Throws if no About page has been added.
     */
    private fun about(main: MainActivity) = main.supportFragmentManager.fragments.first { it is AboutFragment } as AboutFragment

    /**
     * Returns the first TextView whose whole text equals label, searching depth first; the caller
     * taps its parent, the row.
     */
    private fun labelled(root: View, label: String): View? {
        if (root is TextView && root.text.toString() == label) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) labelled(root.getChildAt(i), label)?.let { return it }
        return null
    }

    private fun shown(main: MainActivity, tag: String) =
        main.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true

    /**
     * Opens settings from the header's setting icon and returns the page's view; the !! fails if
     * the page never appears.
     */
    private fun settings(main: MainActivity, tab: MyFragment): View {
        tab.requireView().findViewById<View>(R.id.iv_setting).performClick()
        AppHost.waitFor { shown(main, "FF_setting") }
        return main.supportFragmentManager.findFragmentByTag("FF_setting")!!.requireView()
    }

    /**
     * Adds an active system notice straight to the panel's catalogue; with a new id, the unread
     * count the tests expect grows by one, from 2 to 3.
     */
    private fun publishNotice(id: String, name: String) {
        val n = JsonObject()
        n.addProperty("id", id); n.addProperty("type", "system"); n.addProperty("name", name)
        n.addProperty("content", "<p>$name</p>"); n.addProperty("link", ""); n.addProperty("status", "Y")
        n.addProperty("ctime", System.currentTimeMillis()); n.addProperty("etime", 1893456000000L)
        panel.store.catalogue.getAsJsonArray("notices").add(n)
    }

    /** Lets the app's clock run (the My tab's poll ticks every second), then its answers arrive. */
    private fun runFor(seconds: Long) {
        // Idling for the given seconds runs every task due in that span, the tab's per-second poll
        // among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        // The result is ignored; the call gives requests sent during the idle time a chance to be
        // answered.
        AppHost.waitFor(2) { false }
    }

    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The notifications the shadow manager holds right now; cancelAll empties it.
     */
    private val notifications get() = shadowOf(manager).allNotifications

    @Test
    fun theHeaderShowsTheAccountThePanelKeeps() {
        val main = startLoggedIn()
        val v = openMyTab(main).requireView()
        val user = panel.store.users[EMAIL]!!
        // expiredAt is in seconds, hence the * 1000 for Date; the pattern and the default locale
        // must match what the tab shows.
        val expiry = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(Date(user.expiredAt!! * 1000))
        assertEquals(EMAIL, text(v, R.id.tv_user_mail))
        assertEquals("欢迎回来", text(v, R.id.tv_my_title))
        assertEquals("会员：$expiry 到期", text(v, R.id.tv_status))
        assertEquals("续费", text(v, R.id.btn_go))
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_user_login).visibility)
        // Logging in also fills the screen's balance, expected to be exactly 1000.0.
        assertEquals(1000.0, main.balance, 0.0)
    }

    @Test
    fun theProfileThePanelKeepsGoesToTheDecoderAndWhatItHandsBackShowsNameAndAvatar() {
        // An arbitrary string; the test only follows it to the web view.
        val kept = "sealed-profile-of-the-demo-user"
        panel.store.catalogue.getAsJsonArray("users")[0].asJsonObject.addProperty("profile", kept)
        val main = startLoggedIn()
        val tab = openMyTab(main)
        val web = shadowOf(main.webview)
        // The profile must reach the main screen's web view as a quoted JSON string inside
        // evaluated JavaScript.
        assertTrue(AppHost.waitFor { web.lastEvaluatedJavascript?.contains(JSONObject.quote(kept)) == true })
        // The decoder's answer comes back through the page's bridge; the header shows it when shown again.
        main.updateConfFile("userInfo", """{"name":"小明","email":"$EMAIL","pic":"data:image/png;base64,$PNG"}""")
        // Switching to the first tab and back shows the My tab again, which is when it is expected
        // to pick up the stored user info.
        main.findViewById<View>(R.id.content1).performClick()
        main.findViewById<View>(R.id.content4).performClick()
        assertTrue(AppHost.waitFor { text(tab.requireView(), R.id.tv_user_name) == "小明" })
        val avatar = tab.requireView().findViewById<ImageView>(R.id.iv_avatar).drawable
        // -1 means the drawable was not made from a resource, so the avatar came from the data URI
        // and not from a default image.
        assertEquals(-1, shadowOf(avatar).createdFromResId)
    }

    @Test
    fun loggedOutTheHeaderAsksToLogInAndRowsThatNeedALoginOpenTheLoginScreen() {
        val main = startLoggedIn()
        val tab = openMyTab(main)
        // Logs out from the settings page; the tab is then shown again to check its logged-out
        // header.
        settings(main, tab).findViewById<View>(R.id.login_text).performClick()
        AppHost.waitFor { !main.isLogin() }
        main.findViewById<View>(R.id.content4).performClick()
        val v = tab.requireView()
        assertTrue(AppHost.waitFor { text(v, R.id.tv_my_title) == "未登录" })
        assertEquals("登录后查看订阅与账户信息", text(v, R.id.tv_status))
        assertEquals("立即登录", text(v, R.id.btn_go))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tv_user_login).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_user_mail).visibility)
        // About needs no login
        row(tab, 5)
        assertTrue(AppHost.waitFor { about(main).isVisible })
        main.onBackPressedDispatcher.onBackPressed()
        AppHost.waitFor { tab.isVisible }
        // Orders does
        row(tab, 1)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun theMenuListsSixRowsAndThePlanButtonOpensThePlanTab() {
        val main = startLoggedIn()
        val tab = openMyTab(main)
        val list = tab.requireView().findViewById<android.widget.ListView>(R.id.list_view)
        // The names are read from row views the adapter builds, so the rows need not be on screen.
        val names = (0 until list.adapter.count).map { text(list.adapter.getView(it, null, list), R.id.side_item_name) }
        assertEquals(listOf("消息通知", "我的订单", "我的优惠券", "在线客服", "邀请返利", "关于我们"), names)
        // For a logged-in user btn_go is the renew button; it switches to the second tab.
        tab.requireView().findViewById<View>(R.id.btn_go).performClick()
        assertTrue(AppHost.waitFor { main.fragments[1].isVisible && !tab.isVisible })
    }

    @Test
    fun theNoticesRowCountsUnreadNoticesAndThePollKeepsItCurrent() {
        val main = startLoggedIn()
        val tab = openMyTab(main)
        // The panel starts with two unread system notices; the adapter's extra holds the counts
        // and is read as MsgVo.
        assertTrue(AppHost.waitFor { (tab.adapter.extra as MsgVo?)?.systemNum == 2 })
        val list = tab.requireView().findViewById<android.widget.ListView>(R.id.list_view)
        // Row 0 shows its unread badge.
        assertEquals(View.VISIBLE, list.adapter.getView(0, null, list).findViewById<View>(R.id.side_msg_notice).visibility)
        publishNotice("9", "套餐调整通知")
        // Twelve seconds of the poll's ticks; the third notice must reach the count without the
        // tab being reopened.
        runFor(12)
        assertTrue(AppHost.waitFor { (tab.adapter.extra as MsgVo?)?.systemNum == 3 })
    }

    @Test
    fun unreadNoticesAreNotifiedOncePerChangeAndTheNotificationOpensTheNoticesRow() {
        val main = startLoggedIn()
        val tab = openMyTab(main)
        // Opening the tab leads to one notification for the two unread notices.
        assertTrue(AppHost.waitFor { notifications.isNotEmpty() })
        val n = notifications.single()
        // The title is read from the notification's extras under the platform's title key.
        assertEquals("欢迎使用", n.extras.getString("android.title"))
        assertEquals(2, n.number)
        // Dismissed, it stays away while nothing new comes; a new notice is notified again
        manager.cancelAll()
        // Three seconds of polling with an unchanged count must not notify again.
        runFor(3)
        assertTrue(notifications.isEmpty())
        publishNotice("9", "套餐调整通知")
        runFor(3)
        // The new notice changes the count to 3, and that is notified once more.
        assertTrue(AppHost.waitFor { notifications.singleOrNull()?.number == 3 })
        // Tapping it, with two pages open, brings the app to the notices row of the My tab alone
        settings(main, tab)
        row(tab, 5)
        main.findViewById<View>(R.id.content1).performClick()
        // Delivers the notification's own intent to the running screen, as tapping the
        // notification would.
        controller.newIntent(shadowOf(n.contentIntent).savedIntent)
        // The notices page's tag is "FF_" followed by the string resource's numeric id, not its
        // text; a back-stack count of one means the two earlier pages are gone.
        assertTrue(AppHost.waitFor { shown(main, "FF_" + R.string.my_msg) && main.supportFragmentManager.backStackEntryCount == 1 })
    }

    @Test
    fun theTwoSwitchesAreStoredAndSystemNoticesOffStopsTheirNotifications() {
        val main = startLoggedIn()
        val tab = openMyTab(main)
        val page = settings(main, tab)
        val sys = page.findViewById<Switch>(R.id.setting_sys)
        val msg = page.findViewById<Switch>(R.id.setting_msg)
        // Both switches start on.
        assertTrue(sys.isChecked && msg.isChecked)
        sys.performClick()
        // One tap stores "N" at once, as read through getXbData.
        assertEquals("N", main.getXbData("setting_sys"))
        manager.cancelAll()
        publishNotice("9", "套餐调整通知")
        runFor(3)
        // With system notices off, a new notice raises no notification.
        assertTrue(notifications.isEmpty())
        // Shown again after a restart as stored
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page2 = settings(again, openMyTab(again))
        assertFalse(page2.findViewById<Switch>(R.id.setting_sys).isChecked)
        assertTrue(page2.findViewById<Switch>(R.id.setting_msg).isChecked)
    }

    @Test
    fun clearCacheEmptiesTheCachedAccountAndPages() {
        val main = startLoggedIn()
        val tab = openMyTab(main)
        // The logged-in account is cached as text under info.
        assertTrue(main.getXbData("info")!!.contains(EMAIL))
        // In settings this view clears the cache and toasts when it is done.
        settings(main, tab).findViewById<View>(R.id.profile_image).performClick()
        assertTrue(AppHost.waitFor { "清除成功" in toasts() })
        // Cleared entries read back as empty strings, not null.
        assertEquals("", main.getXbData("info"))
        assertEquals("", main.getXbData("my_setting1"))
        assertEquals("", main.getXbData("my_setting2"))
    }

    @Test
    fun aboutShowsTheVersionTheSystemInfoOnEveryThirdTapAndTheTermsPages() {
        val main = startLoggedIn()
        val tab = openMyTab(main)
        // Waits for the update data before About is opened; the wait is not asserted.
        AppHost.waitFor { !main.getXbData("verUpdate").isNullOrEmpty() }
        row(tab, 5)
        val v = about(main).requireView()
        assertEquals("v1.0.0 (20260409)", text(v, R.id.statusView))
        assertEquals("已是最新版本", text(v, R.id.contentView))
        val container = v.findViewById<View>(R.id.container)
        // Two taps show no dialog; the third shows the system info dialog.
        container.performClick(); container.performClick()
        assertNull(latestDialog())
        container.performClick()
        assertTrue(dialogTexts().contains("系统信息"))
        latestDialog()!!.dismiss()
        // Each terms row opens its page under its own tag, and that page's web view must receive
        // JavaScript carrying the label as a heading.
        for ((label, tag) in listOf("服务条款" to "FF_setting1", "隐私政策" to "FF_setting2")) {
            (labelled(v, label)!!.parent as View).performClick()
            assertTrue(AppHost.waitFor { shown(main, tag) })
            val page = main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
            val web = shadowOf(page.findViewById<WebView>(R.id.web_view))
            assertTrue(AppHost.waitFor { web.lastEvaluatedJavascript?.contains("# $label") == true })
            // Back closes the page before the next row is tapped.
            main.onBackPressedDispatcher.onBackPressed()
        }
    }

    @Test
    fun aNewerVersionForThisPlatformShowsTheUpdateDialogWhoseConfirmOpensItsDownload() {
        // Older than the panel's 1.0.0, so an update is offered at start.
        installed("0.9.5")
        // a 32-bit ARM device: the 64-bit build is not for it
        ShadowBuild.setSupportedAbis(arrayOf("armeabi-v7a"))
        val main = startLoggedIn()
        assertTrue(AppHost.waitFor { latestDialog() != null })
        val lines = dialogTexts()
        assertTrue(lines.toString(), lines.containsAll(listOf("发现新版本 1.0.0", "新增节点延迟测试", "修复已知问题")))
        latestDialog()!!.findViewById<View>(R.id.update_confirm).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // With only the 32-bit ARM ABI, confirm opens the universal APK of 1.0.0 through a view
        // intent.
        assertTrue(open.dataString!!, open.dataString!!.matches(Regex(".*/app-1\\.0\\.0-universal\\.apk")))
        // The About page shows the newer version as its badge
        row(openMyTab(main), 5)
        // About shows the newer version, prefixed with v, in place of the up-to-date text.
        assertEquals("v1.0.0", text(about(main).requireView(), R.id.contentView))
    }

    @Test
    fun ignoringAnUpdateIsRememberedButAnExplicitCheckStillShowsIt() {
        installed("0.9.5")
        startLoggedIn()
        assertTrue(AppHost.waitFor { latestDialog() != null })
        // Cancelling closes the dialog and keeps it from showing at the next start.
        latestDialog()!!.findViewById<View>(R.id.update_cancel).performClick()
        assertNull(latestDialog())
        // Dialog history is reset so that a dialog from the next start would count as new.
        ShadowDialog.reset()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = openMyTab(main)
        // Waits up to 3 for a dialog that must not come.
        AppHost.waitFor(3) { latestDialog() != null }
        assertNull(latestDialog())
        row(tab, 5)
        // Tapping the version line on About checks on demand and shows the ignored update anyway.
        about(main).requireView().findViewById<View>(R.id.contentView).performClick()
        assertTrue(AppHost.waitFor { latestDialog() != null })
        assertTrue(dialogTexts().contains("发现新版本 1.0.0"))
    }

    @Test
    fun withoutANewerVersionTheAutomaticCheckSaysSoAndTheExplicitOneShowsTheNotes() {
        val main = startLoggedIn()
        // With the installed version equal to the panel's, the automatic check only toasts.
        assertTrue(AppHost.waitFor { "当前已是最新版本" in toasts() })
        assertNull(latestDialog())
        row(openMyTab(main), 5)
        about(main).requireView().findViewById<View>(R.id.contentView).performClick()
        assertTrue(AppHost.waitFor { latestDialog() != null })
        // The on-demand check shows a dialog with the up-to-date line and the notes joined by a
        // newline.
        assertTrue(dialogTexts().containsAll(listOf("已是最新版本", "新增节点延迟测试\n修复已知问题")))
    }

    companion object {
        /**
         * The panel's demo account, whose login startLoggedIn saves.
         */
        const val EMAIL = "demo@example.com"
        const val PASSWORD = "demo12345"
        /** A 1×1 picture, as an avatar's data URI carries it. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
