/*
 * Robolectric tests that drive the panel's web page inside the app and check what the page's
 * `USVPNAPI` interface and the web view's client make the app do: link routing, tab switches,
 * bottom bar visibility, subscription import, VPN start, mode and stop, saved logins and page
 * settings. Each test starts a fresh panel, opens a logged-in `MainActivity` and reaches the page
 * by tapping through the UI. The panel is stopped after each test. Every script call goes through
 * `js`, which runs it off the main thread and then lets the main looper run what the call posted.
 */
package com.xb.xboardnext.web

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ListView
import app.about.AboutFragment
import app.util.ApiEndpoints
import com.xb.xboardnext.AppHost
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.OutboundGroupIterator
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.sfa.bg.VPNService
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowVpnService
import panel.Panel
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

/** The panel's pages in the app's web views and what their scripts make the app do through `USVPNAPI`. */
@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {
    /**
     * Serves the page and the login endpoint for one test. Tests also use its store to add users
     * and to read a user's current auth data.
     */
    private lateinit var panel: Panel
    private lateinit var main: MainActivity
    private lateinit var web: WebView

    /**
     * The order matters: the panel comes first, then the activity, and only then the page, because
     * `openWebPage` clicks through the activity's views.
     */
    @Before fun setUp() {
        panel = AppHost.startPanel()
        main = AppHost.openLoggedIn()
        web = openWebPage()
    }

    @After fun tearDown() { panel.stop() }

    /** My tab → About → its first page, tapped as the user does; gives that page's web view. */
    private fun openWebPage(): WebView {
        // Index 3 is taken to be the My tab; the cast on the next line throws `ClassCastException`
        // if `fragments[3]` is not a `MyFragment`.
        main.items[3].performClick()
        val my = main.fragments[3] as MyFragment
        assertTrue(AppHost.waitFor { my.isVisible })
        // Position 5 of the list is the entry that leads to `AboutFragment`; the click passes no
        // view, only the position and id.
        my.requireView().findViewById<ListView>(R.id.list_view).performItemClick(null, 5, 5L)
        var about: AboutFragment? = null
        // The lambda stores the visible `AboutFragment` it finds as a side effect, so the `!!`
        // below relies on `waitFor` returning true only after the lambda itself returned true.
        assertTrue(AppHost.waitFor {
            about = main.supportFragmentManager.fragments.filterIsInstance<AboutFragment>().firstOrNull { it.isVisible }
            about != null
        })
        about!!.binding!!.detailsPanel.performClick()
        var page: WebView? = null
        // The id is looked up across the whole activity, so the first view with `web_view` in the
        // hierarchy is the one returned.
        assertTrue(AppHost.waitFor { page = main.findViewById(R.id.web_view); page != null })
        return page!!
    }

    /** Calls the page's `USVPNAPI` from another thread, as the web view runs a script's call. */
    private fun js(call: WebApi.() -> Any?): String? {
        // Takes the object registered on the web view under the name the page's scripts use; it
        // must be a `WebApi` or the cast throws.
        val api = shadowOf(web).getJavascriptInterface("USVPNAPI") as WebApi
        var out: Any? = null
        // `join` makes the call complete, and its result visible, before it is read. Idling the
        // main looper for a second then runs UI work the call posted, such as tab switches. A
        // result that is not a `String` comes back as null.
        thread { out = api.call() }.join()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return out as? String
    }

    /**
     * Gives an empty string when the reply has no status, as with the bare "{}" some calls return.
     * A null result throws here.
     */
    private fun status(result: String?) = JSONObject(result!!).optString("status")

    private fun prefs(name: String) =
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A main-frame GET with a gesture and no headers, so only the URL differs from one routing
     * case to the next.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun paymentAndAppLinksOfAPageGoToTheSystemOtherLinksStayInThePage() {
        val client = shadowOf(web).webViewClient
        // A `true` return means the client handled the URL itself: it is not loaded in the page,
        // and an `ACTION_VIEW` activity is started in a new task.
        assertTrue(client.shouldOverrideUrlLoading(web, request("alipays://platformapi/startapp?appId=20000067")))
        val alipay = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, alipay.action)
        assertEquals("alipays", alipay.data?.scheme)
        assertTrue(alipay.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://pay/#Intent;scheme=weixin;package=com.tencent.mm;end")))
        val weixin = shadowOf(main).nextStartedActivity
        assertEquals("com.tencent.mm", weixin.`package`)
        assertTrue(weixin.hasCategory(Intent.CATEGORY_BROWSABLE))
        // the page's scripts may not read other files, nor load scripts over plain http into an https page
        assertFalse(web.settings.allowUniversalAccessFromFileURLs || web.settings.allowFileAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.settings.mixedContentMode)

        // A route under the panel's own base URL returns false, so the web view loads it.
        // `nextStartedActivity` pops one launch at a time, so null here shows the two payment
        // links were the only launches.
        assertFalse(client.shouldOverrideUrlLoading(web, request(main.getUrl() + "/#/plan")))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun openPageRoutesToThePlansTabAndToTheNoticesOfTheMyTab() {
        // "/plan" selects tab 1 and hides tab 3, which `openWebPage` left visible.
        js { openPage("/plan") }
        assertEquals(1, main.selectedIndex)
        assertTrue(main.fragments[1].isVisible)
        assertFalse(main.fragments[3].isVisible)

        // "showMsg" is a plain key, not a path, yet it routes to tab 3, the My tab.
        js { openPage("showMsg") }
        assertEquals(3, main.selectedIndex)
        assertTrue(main.fragments[3].isVisible)
        // the bottom bar follows: the My tab's icon is the enlarged one again
        assertEquals(1.15f, main.icons[3].scaleX, 0.001f)
        assertEquals(1f, main.icons[1].scaleX, 0.001f)
    }

    @Test
    fun showNavShowsTheBottomBarAndNHidesItWhileAPageIsOpen() {
        js { showNav("Y") }
        assertEquals(View.VISIBLE, main.floatingNav.visibility)
        js { showNav("N") }
        assertEquals(View.GONE, main.floatingNav.visibility)
    }

    @Test
    fun initProfileImportsTheSubscriptionThenStartBoxChangeModeAndStopBoxDriveTheVpn() {
        // The wait's result is ignored, so the test still runs if the Home tab imports nothing;
        // `before` is read only after that import has had its chance.
        AppHost.waitFor(5) { Settings.selectedProfile > 0 } // the Home tab's own import, if it comes
        val before = Settings.selectedProfile
        // Fills the endpoint's format with the panel's base URL, an empty second argument and the
        // logged-in token.
        val subscription = String.format(ApiEndpoints.subscribeUrl, main.getUrl(), "", main.loginVo!!.token)
        // The reply comes at once with the current status, "Stopped"; the import finishes later,
        // which is why the selected id is then polled.
        assertEquals("Stopped", status(js { initProfile(subscription) }))
        assertTrue(AppHost.waitFor { Settings.selectedProfile > before })
        val profiles = ProfileManager.list()
        // Only one profile is left, and it is the selected one, so the import replaces earlier
        // profiles instead of adding to them.
        assertEquals(listOf(Settings.selectedProfile), profiles.map { it.id })
        assertTrue(File(profiles[0].typed.path).readText().contains("节点选择"))
        // a file:// source, read when nothing is cached
        val saved = File(main.filesDir, "sub.json").apply { writeText(File(profiles[0].typed.path).readText()) }
        prefs("cacheFragment0").edit().remove("home_sub_content").commit()
        js { initProfile("file://" + saved.path) }
        assertTrue(AppHost.waitFor { Settings.selectedProfile > profiles[0].id })

        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A null prepare result means no consent activity is needed. The next line makes a bind to
        // `VPNService` reach this instance's binder.
        ShadowVpnService.setPrepareResult(null) // the VPN consent was given before
        val service = Robolectric.buildService(VPNService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VPNService::class.java), service.get().onBind(Intent()))
        try {
            // `startBox` answers before the service runs. Robolectric only queues the start, so
            // the test takes the queued intent and delivers it with `startCommand(0, 1)` (no
            // flags, start id 1).
            assertEquals("Stopped", status(js { startBox("") }))
            var started: Intent? = null
            assertTrue(AppHost.waitFor { started = shadowOf(app).nextStartedService; started != null })
            assertEquals(VPNService::class.java.name, started!!.component?.className)
            service.withIntent(started).startCommand(0, 1)
            assertTrue(AppHost.waitFor { main.statusState.value == Status.Started })

            // The reply reports the running status. With the stub core, a mode the config does not
            // name is ignored, so "direct" must be among the config's clash modes for the core to
            // report it back.
            assertEquals("Started", status(js { changeMode("direct") }))
            assertEquals("direct", coreClashMode())

            js { stopBox("") }
            // the core is gone: a mode change has nothing to reach
            assertEquals("{}", js { changeMode("global") })
        } finally {
            // Destroying the service in `finally` ends it even when an assertion above fails.
            service.destroy()
        }
    }

    /** The clash mode the core runs with, as a command client of the app reads it. */
    private fun coreClashMode(): String? {
        // Stays null unless `initializeClashMode` is called before `connect` returns, because the
        // client is disconnected right away and `mode` is returned as it stands.
        var mode: String? = null
        Libbox.newCommandClient(object : CommandClientHandler {
            override fun connected() {}
            override fun disconnected(message: String?) {}
            override fun writeStatus(message: StatusMessage?) {}
            override fun writeGroups(groups: OutboundGroupIterator?) {}
            override fun initializeClashMode(modeList: StringIterator?, currentMode: String?) { mode = currentMode }
            override fun updateClashMode(newMode: String?) {}
        }, CommandClientOptions().apply { command = Libbox.CommandClashMode }).apply { connect(); disconnect() }
        return mode
    }

    @Test
    fun startBoxIsRefusedWithoutASelectedProfile() {
        AppHost.waitFor(5) { Settings.selectedProfile > 0 } // the Home tab's own import, if it comes
        // Removing every profile and clearing the selection in both `Settings` and the activity
        // leaves `startBox` nothing to start.
        ProfileManager.list().forEach { ProfileManager.delete(it) }
        Settings.selectedProfile = -1L
        main.selectedProfile = null

        // The refusal is the bare "{}": no service start is queued and the status stays Stopped.
        assertEquals("{}", js { startBox("") })
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertEquals(Status.Stopped, main.statusState.value)
    }

    @Test
    fun saveCredentialsLogsTheAppInWithThePagesLogin() {
        // A user that exists only on the panel, so the login that follows is the page's own, not
        // the app's.
        panel.store.addUser("page@example.com", "page12345")
        // the page's own login on the panel
        val answer = OkHttpClient().newCall(
            Request.Builder().url(main.getUrl() + "/api/us/client/v1/passport/auth/login")
                .post(FormBody.Builder().add("email", "page@example.com").add("password", "page12345").build()).build()
        ).execute().body!!.string()
        val data = JSONObject(answer).getJSONObject("data")
        // Mirrors the fields the page hands over after its login: auth data, token, admin flag,
        // email and password.
        val login = JSONObject().put("auth_data", data.getString("auth_data")).put("is_admin", false)
            .put("token", data.getString("token")).put("email", "page@example.com").put("password", "page12345")

        assertEquals("Stopped", status(js { saveCredentials(login.toString()) }))
        // Saving switches the API client to the page user's auth data right away.
        assertEquals(data.getString("auth_data"), ApiClient.authToken)
        // the next start logs in to the panel silently as the page's user
        val user = panel.store.users.getValue("page@example.com")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A new activity counts as logged in again only when the user's auth data on the panel has
        // changed and the client holds the new value, which proves a fresh login with the saved
        // credentials.
        assertTrue(AppHost.waitFor { user.authData != data.getString("auth_data") && ApiClient.authToken == user.authData })
    }

    @Test
    fun updateXbDataKeepsThePagesSettingsAndItsLogoutKeyLogsOut() {
        // The key is stored in the `cacheFragment` preferences and mirrored in `openFrag` as a
        // boolean; the login is untouched.
        js { updateXbData("open_plan", "Y") }
        assertEquals("Y", prefs("cacheFragment").getString("open_plan", null))
        assertEquals(true, main.openFrag["open_plan"])
        assertTrue(main.isLogin())

        // The "logout" key ends the session: the stored username is removed and the token becomes
        // empty.
        js { updateXbData("logout", "") }
        assertFalse(main.isLogin())
        assertNull(prefs("cacheFragment4").getString("username", null))
        assertEquals("", main.getToken())
    }
}
