/*
 * Checks the Search tab and the in-app browser of a logged-in main screen against two local
 * servers: the panel, and a small web site the test runs on the loopback address, whose page has a
 * title and an icon link. Entries live on the panel under three types, def, his and fav, and show
 * in the tab's defFav, hisFav and favFav sections. The tests seed entries through the panel's
 * catalogue or its HTTP API (panelCall), act through the tab's views and dialogs, then compare the
 * tiles with what the panel holds. Page loads in the browser are played by calling its web view
 * clients by hand.
 */
package com.xb.xboardnext.ui

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.xb.xboardnext.AppHost
import com.xb.xboardnext.AppHost.toast
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.web.ApiClient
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
import org.robolectric.shadows.ShadowDialog
import panel.Panel
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    /**
     * Set anew by setUp and openTab; main, mainController and tab refer to the latest openTab, so
     * a test that reopens works on the new screen.
     */
    private lateinit var panel: Panel
    private lateinit var site: HttpServer
    private lateinit var siteUrl: String
    private lateinit var mainController: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var tab: SearchFragment

    @Before fun setUp() {
        panel = AppHost.startPanel()
        // Saved before any screen starts, so openTab's main screen logs in by itself.
        AppHost.saveLogin("demo@example.com", "demo12345")
        // A web site of the test's own on 127.0.0.1: a page with its title and icon link, and the icon.
        site = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        site.createContext("/") { ex ->
            val body = when (ex.requestURI.path) {
                "/page" -> PAGE.toByteArray()
                "/icon.png" -> ICON
                else -> null
            }
            // A length of -1 sends no body, which is used for the 404 on any other path; known
            // paths send their byte count.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            // Closing the body ends the exchange, also for the 404 where nothing is written.
            ex.responseBody.use { if (body != null) it.write(body) }
        }
        site.start()
        siteUrl = "http://127.0.0.1:${site.address.port}"
    }

    /**
     * The site stops without waiting for open exchanges.
     */
    @After fun tearDown() { panel.stop(); site.stop(0) }

    // ---- helpers ----

    private fun tiles(section: FlexboxLayout) = (0 until section.childCount).map { section.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.item_uuid) != null }

    /**
     * Entry names in layout order; placeholders and the "+" tile have no item_uuid and are left
     * out, so an empty section gives an empty list.
     */
    private fun names(section: FlexboxLayout) = tiles(section).map { it.findViewById<TextView>(R.id.item_uuid).text.toString() }

    /**
     * Throws when no tile has that name.
     */
    private fun tile(section: FlexboxLayout, name: String) = tiles(section).first { it.findViewById<TextView>(R.id.item_uuid).text == name }

    private fun iconOf(tile: View) = tile.findViewById<ImageView>(R.id.img_icon).drawable

    /** The "+" tile at the end of a section's entries. */
    private fun addTile(section: FlexboxLayout) = (0 until section.childCount).map { section.getChildAt(it) }
        .first { it.findViewById<View>(R.id.item_uuid) == null && it.hasOnClickListeners() }


    /** Starts the app logged in, runs [before] on the panel once logged in, and opens the Search tab. */
    private fun openTab(before: () -> Unit = {}) {
        // The controller is kept so backToTab and the cache test can drive the screen's lifecycle.
        mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = mainController.get()
        // before runs after login and before the tab opens, so the panel changes it makes are part
        // of the tab's first load.
        assertTrue(AppHost.waitFor { main.loginVo != null })
        before()
        main.findViewById<View>(R.id.content3).performClick()
        // The third fragment is the Search tab, which content3 opens.
        tab = main.fragments[2] as SearchFragment
        // At least the three default recommendations; a test that adds a fourth waits for it
        // itself.
        assertTrue(AppHost.waitFor { names(tab.defFav).size >= 3 })
    }

    /** The user's entries as the panel holds them, or one saved there as from another device. */
    private fun panelCall(method: String, path: String, json: String? = null): JsonObject {
        // The panel's base address is read from where the app keeps it; with none stored, the
        // empty default makes the URL invalid and the call throws.
        val base = RuntimeEnvironment.getApplication().getSharedPreferences("cacheFragment", Context.MODE_PRIVATE)
            .getString("XBOARD_URL", "")
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        // Sends the app's own token, so the panel treats the call as the demo user's.
        c.setRequestProperty("Authorization", ApiClient.authToken)
        if (json != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            // use closes the stream, which ends the request body before the answer is read.
            c.outputStream.use { it.write(json.toByteArray()) }
        }
        // Reading the answer throws for an error status, which fails the test at that point.
        return JsonParser.parseString(c.inputStream.readBytes().toString(Charsets.UTF_8)).asJsonObject
    }

    /**
     * Sends an empty id and a type of def, his or fav; the email names the account the entry is
     * saved for.
     */
    private fun saveOnPanel(type: String, name: String, code: String) = panelCall(
        "POST", "/api/usconf/client/conf/user/search/save",
        """{"id":"","type":"$type","email":"demo@example.com","code":"$code","name":"$name","value":"","host":"","ico":""}"""
    )

    /**
     * Names of the given type, in the order the panel's answer lists them.
     */
    private fun panelNames(type: String) = panelCall("GET", "/api/usconf/client/conf/user/search/query?email=demo@example.com")
        .getAsJsonArray("data").map { it.asJsonObject }.filter { it.get("type").asString == type }.map { it.get("name").asString }

    /**
     * The search tap only starts an intent; the browser is built from that intent by hand so its
     * views can be used.
     */
    private fun openBrowser(url: String): WebActivity {
        tab.searchText.setText(url)
        tab.requireView().findViewById<View>(R.id.searchButton).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    /** The web view loads its page: its clients are called as the web view calls them. */
    private fun loadPage(web: WebActivity) {
        // The calls come in the order a web view makes them: start, progress 40 then 100, finish.
        // The progress bar must be visible mid-load and gone after.
        val view = web.webView
        val url = shadowOf(view).lastLoadedUrl
        shadowOf(view).webViewClient.onPageStarted(view, url, null)
        shadowOf(view).webChromeClient.onProgressChanged(view, 40)
        assertEquals(View.VISIBLE, web.progressBar!!.visibility)
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        shadowOf(view).webViewClient.onPageFinished(view, url)
        assertEquals(View.GONE, web.progressBar!!.visibility)
    }

    /** Back from the browser: the browser closes and the main screen comes to the front again. */
    private fun backToTab(web: WebActivity) {
        // With no page to go back to, back closes the browser at once.
        web.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(web.isFinishing)
        // Takes the main screen through the lifecycle calls it gets on coming back to the front.
        mainController.pause().stop().restart().resume()
    }

    /**
     * A finger drags the list down from its top and lets go. The layout calls its refresh listener
     * when its spinner's animation ends, which needs drawing that Robolectric does not do: the
     * listener is then called as the layout calls it.
     */
    private fun pullDown(v: SwipeRefreshLayout) {
        // Every event shares one down time, as the events of one gesture do.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) {
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, v.width / 2f, y, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 10f)
        // 25 moves of 40 pixels each, from y 40 to 1000, far enough down to start a refresh.
        for (y in 40..1000 step 40) touch(MotionEvent.ACTION_MOVE, y.toFloat())
        touch(MotionEvent.ACTION_UP, 1000f)
        // isRefreshing must be true after release; the listener is then read by reflection from
        // the layout's private mListener field, which ties this to that field's name in the
        // library.
        assertTrue(v.isRefreshing)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(v) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Reading nextStartedActivity takes it, so each call sees the next start; the result is null
     * when nothing was started.
     */
    private fun startedUrl(): String? = shadowOf(main).nextStartedActivity?.getStringExtra("url")

    // ---- jobs ----

    @Test
    fun theTabShowsThePanelsEntriesInThreeSectionsEachWithItsIcon() {
        // The operator also recommends a site that has only its icon's address.
        panel.store.catalogue.getAsJsonArray("searchRecommended").add(JsonParser.parseString(
            """{"code":"$siteUrl/page","name":"本站","value":"","host":"$siteUrl/","ico":"$siteUrl/icon.png"}"""))
        // The extra recommendation is seeded before the screen starts, so the first load includes
        // it.
        openTab()
        // The three defaults plus the added one, which comes last.
        assertTrue(AppHost.waitFor { names(tab.defFav).size == 4 })
        assertEquals(listOf("谷歌", "维基百科", "GitHub", "本站"), names(tab.defFav))
        // A fresh account has no history and no favourites.
        assertEquals(emptyList<String>(), names(tab.hisFav) + names(tab.favFav))
        // data URL (PNG), SVG data URL, and the site's icon fetched from its address
        assertEquals(16, (iconOf(tile(tab.defFav, "谷歌")) as BitmapDrawable).bitmap.width)
        assertTrue(iconOf(tile(tab.defFav, "维基百科")) is PictureDrawable)
        assertTrue(AppHost.waitFor { (iconOf(tile(tab.defFav, "本站")) as? BitmapDrawable)?.bitmap?.width == 24 })
        // rows of five: entries padded with placeholders; history and favourites end with "+"
        assertEquals(5, tab.defFav.childCount)
        assertEquals(5, tab.hisFav.childCount)
    }

    @Test
    fun theNextStartShowsTheCachedTilesAndPullToRefreshBringsThePanelsChanges() {
        openTab()
        // The first screen is destroyed after its tiles are cached; the entry saved on the panel
        // afterwards is one that cache lacks.
        mainController.pause().stop().destroy()
        saveOnPanel("his", "别处访问", "https://example.org/")
        openTab()
        // After a second of idle time the reopened tab still shows the cached tiles, without the
        // new entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(emptyList<String>(), names(tab.hisFav))

        val swipe = tab.swipeRefresh!!
        // The pull's refresh brings in the panel's new entry.
        pullDown(swipe)
        assertTrue(AppHost.waitFor { names(tab.hisFav) == listOf("别处访问") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two more seconds, and the spinner must be off.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun aTypedAddressIsOpenedAndOtherTextIsSearched() {
        openTab()
        val button = tab.requireView().findViewById<View>(R.id.searchButton)
        tab.searchText.setText("example.com")
        button.performClick()
        assertEquals("https://example.com", startedUrl())
        tab.searchText.setText("http://example.com/a")
        button.performClick()
        assertEquals("http://example.com/a", startedUrl())
        // the keyboard's search key does the same; text with a space is searched
        tab.searchText.setText("vpn 教程.pdf")
        // The keyboard's search key acts like the button; text with a space is searched as a
        // query, with + for the space and UTF-8 percent-escapes for other characters.
        tab.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("https://www.google.com/search?q=vpn+%E6%95%99%E7%A8%8B.pdf", startedUrl())
    }

    @Test
    fun aTileOpensItsAddressInTheBrowser() {
        openTab()
        // Outside delete mode, a tile tap opens its address in the browser.
        tile(tab.defFav, "GitHub").performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        assertEquals("https://github.com/", intent.getStringExtra("url"))
    }

    @Test
    fun anEntryIsAddedWithTheTitleAndIconLookedUpFromItsAddress() {
        openTab()
        // The history section's "+" tile opens the add dialog.
        addTile(tab.hisFav).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("添加网址", dialog.findViewById<TextView>(R.id.tv_title_login).text.toString())
        val url = dialog.findViewById<EditText>(R.id.tv_title)
        val name = dialog.findViewById<EditText>(R.id.ed_teacher)
        // Focus goes to the address, the address is typed, then focus moves to the name, as a user
        // would move it; the dialog must then fill in the page's title.
        url.requestFocus()
        url.setText("$siteUrl/page")
        name.requestFocus()
        assertTrue(AppHost.waitFor { name.text.toString() == "测试页面" })
        val icon = dialog.findViewById<ImageView>(R.id.adapter_item_img)
        // The icon comes from the page's icon link and is 24 wide.
        assertTrue(AppHost.waitFor { (icon.drawable as? BitmapDrawable)?.bitmap?.width == 24 })

        dialog.findViewById<View>(R.id.button_submit).performClick()
        // Saved into the section whose "+" was tapped, with a toast; the dialog closes and the
        // tile keeps the fetched icon.
        assertTrue(AppHost.waitFor { names(tab.hisFav) == listOf("测试页面") })
        assertEquals("保存成功", toast())
        assertFalse(dialog.isShowing)
        assertEquals(24, (iconOf(tile(tab.hisFav, "测试页面")) as BitmapDrawable).bitmap.width)
    }

    @Test
    fun anEntryIsEditedFromTheSectionsDeleteMode() {
        // its icon is no data URL: the default icon stands in
        panel.store.catalogue.getAsJsonArray("searchRecommended")[0].asJsonObject.apply { addProperty("value", "data:image/png"); addProperty("ico", "") }
        // The first recommendation's value now names a PNG data URL with no data and its ico is
        // empty, so the edit dialog shows the default icon.
        openTab()
        // In delete mode a tile tap opens the edit dialog instead of the browser.
        tab.defEdit.performClick()
        tile(tab.defFav, "谷歌").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("编辑网址", dialog.findViewById<TextView>(R.id.tv_title_login).text.toString())
        assertEquals(R.drawable.ic_site_default, shadowOf(dialog.findViewById<ImageView>(R.id.adapter_item_img).drawable).createdFromResId)
        assertEquals("https://www.google.com/", dialog.findViewById<EditText>(R.id.tv_title).text.toString())
        val name = dialog.findViewById<EditText>(R.id.ed_teacher)
        assertEquals("谷歌", name.text.toString())
        name.setText("Google")
        dialog.findViewById<View>(R.id.button_submit).performClick()
        // The edited entry keeps its place: it stays first, renamed, both in the tab and on the
        // panel.
        assertTrue(AppHost.waitFor { names(tab.defFav) == listOf("Google", "维基百科", "GitHub") })
        assertEquals(listOf("Google", "维基百科", "GitHub"), panelNames("def"))
        // the section stays in delete mode after the reload
        assertEquals(View.VISIBLE, tile(tab.defFav, "Google").findViewById<View>(R.id.btn_close).visibility)
    }

    @Test
    fun theLabelTogglesASectionsDeleteModeAndAnotherSectionsLabelLeavesIt() {
        openTab { saveOnPanel("his", "甲站", "https://a.example/"); saveOnPanel("fav", "乙站", "https://b.example/") }
        assertTrue(AppHost.waitFor { names(tab.hisFav) == listOf("甲站") })
        // The close buttons are found once, and the checks below look at these same views as the
        // modes change.
        val hisClose = tile(tab.hisFav, "甲站").findViewById<View>(R.id.btn_close)
        val favClose = tile(tab.favFav, "乙站").findViewById<View>(R.id.btn_close)

        // Delete mode shows the close buttons and the delete-all button, and relabels the label to
        // mark it done.
        tab.hisEdit.performClick()
        assertEquals(View.VISIBLE, hisClose.visibility)
        assertEquals(View.VISIBLE, tab.hisDelAll.visibility)
        assertEquals("完成", tab.hisEdit.text.toString())
        // the section's icon does the same as its label
        tab.favImg.performClick()
        // Tapping favourites' icon leaves history's delete mode and enters favourites'.
        assertEquals(View.INVISIBLE, hisClose.visibility)
        assertEquals(View.GONE, tab.hisDelAll.visibility)
        assertEquals("编辑", tab.hisEdit.text.toString())
        assertEquals(View.VISIBLE, favClose.visibility)
        assertEquals(View.VISIBLE, tab.favDelAll.visibility)
        // Tapping the label again leaves the mode.
        tab.favEdit.performClick()
        assertEquals(View.INVISIBLE, favClose.visibility)
        assertEquals(View.GONE, tab.favDelAll.visibility)
    }

    @Test
    fun anEntryIsDeleted() {
        openTab { saveOnPanel("his", "甲站", "https://a.example/"); saveOnPanel("his", "乙站", "https://b.example/") }
        assertTrue(AppHost.waitFor { names(tab.hisFav) == listOf("甲站", "乙站") })
        tab.hisEdit.performClick()
        // In delete mode, a tile's close button deletes that entry on the panel and the section
        // shows the rest.
        tile(tab.hisFav, "甲站").findViewById<View>(R.id.btn_close).performClick()
        assertTrue(AppHost.waitFor { names(tab.hisFav) == listOf("乙站") })
        assertEquals("删除成功", toast())
        assertEquals(listOf("乙站"), panelNames("his"))
    }

    @Test
    fun aSectionIsDeletedWhole() {
        openTab {
            saveOnPanel("his", "甲站", "https://a.example/"); saveOnPanel("his", "乙站", "https://b.example/")
            saveOnPanel("fav", "丙站", "https://c.example/")
        }
        assertTrue(AppHost.waitFor { names(tab.hisFav).size == 2 })
        tab.hisEdit.performClick()
        // Deletes every history entry and leaves favourites as they were.
        tab.hisDelAll.performClick()
        assertTrue(AppHost.waitFor { names(tab.hisFav).isEmpty() })
        assertEquals(listOf("丙站"), names(tab.favFav))
        assertEquals(emptyList<String>(), panelNames("his"))
    }

    @Test
    fun theAdCarouselShowsThePanelsAdsInTurn() {
        openTab()
        val ad = tab.adImg
        // The first ad's image loads asynchronously.
        assertTrue(AppHost.waitFor { ad.drawable != null })
        // the two ads switched on (64 and 80 wide), five seconds each; the one switched off never shows
        val widths = (1..4).map {
            val w = (ad.drawable as BitmapDrawable).bitmap.width
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            w
        }
        assertEquals(listOf(64, 80, 64, 80), widths)
    }

    @Test
    fun theVisitedPageIsRecordedAsHistoryWithItsTitleAndIconAndShowsBackOnTheTab() {
        openTab()
        // Opens the site's page by its address, and the browser loads that address as typed.
        val web = openBrowser("$siteUrl/page")
        assertEquals("$siteUrl/page", shadowOf(web.webView).lastLoadedUrl)
        loadPage(web)
        // After loading, the address bar shows the loaded address.
        assertEquals("$siteUrl/page", web.etUrl.text.toString())
        // The visit is saved on the panel as history under the page's title.
        assertTrue(AppHost.waitFor { panelNames("his") == listOf("测试页面") })

        backToTab(web)
        assertTrue(AppHost.waitFor { names(tab.hisFav) == listOf("测试页面") })
        // The history tile carries the site's own 24-wide icon.
        assertEquals(24, (iconOf(tile(tab.hisFav, "测试页面")) as BitmapDrawable).bitmap.width)
    }

    @Test
    fun aPageOfASiteInTheListTakesTheIconTheListHasForIt() {
        // The icon given to the listed site; the tests expect it 16 wide, against the site's own
        // 24.
        val listIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQ63hKEmIY1TCqYfhqAAA3dIsQT0KgagAAAABJRU5ErkJggg=="
        panel.store.catalogue.getAsJsonArray("searchRecommended").add(JsonParser.parseString(
            """{"code":"$siteUrl/page","name":"本站","value":"$listIcon","host":"$siteUrl/","ico":""}"""))
        openTab()
        assertTrue(AppHost.waitFor { names(tab.defFav).contains("本站") })
        tile(tab.defFav, "本站").performClick()
        // The tile's intent builds the browser directly.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        loadPage(web)
        // Visiting a page whose address a listed entry has still records history under the page's
        // title.
        assertTrue(AppHost.waitFor { panelNames("his") == listOf("测试页面") })
        backToTab(web)
        assertTrue(AppHost.waitFor { names(tab.hisFav) == listOf("测试页面") })
        // the list's 16-pixel icon, not the site's own 24-pixel one
        assertEquals(16, (iconOf(tile(tab.hisFav, "测试页面")) as BitmapDrawable).bitmap.width)
    }

    @Test
    fun theBrowsersFavouriteIsSavedOnThePanelAndShownWhenThePageOpensAgain() {
        openTab()
        val web = openBrowser("$siteUrl/page")
        loadPage(web)
        assertTrue(AppHost.waitFor { panelNames("his").isNotEmpty() })
        // The favourite tap saves the page on the panel and switches the button to its on image.
        web.btnFav.performClick()
        assertTrue(AppHost.waitFor { shadowOf(web.btnFav.drawable).createdFromResId == R.drawable.ic_web_fav_on })
        assertEquals(listOf("测试页面"), panelNames("fav"))

        backToTab(web)
        assertTrue(AppHost.waitFor { names(tab.favFav) == listOf("测试页面") })
        tile(tab.favFav, "测试页面").performClick()
        val again = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Reopened, the button starts with its off image and turns on once the page has loaded.
        assertEquals(R.drawable.chat_ic_fav, shadowOf(again.btnFav.drawable).createdFromResId)
        loadPage(again)
        assertTrue(AppHost.waitFor { shadowOf(again.btnFav.drawable).createdFromResId == R.drawable.ic_web_fav_on })
    }

    @Test
    fun theBrowsersBackReloadAndAddressBar() {
        openTab()
        val web = openBrowser("$siteUrl/page")
        web.etUrl.setText("example.org")
        web.etUrl.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals("https://example.org", shadowOf(web.webView).lastLoadedUrl)
        web.findViewById<View>(R.id.btnRefresh).performClick()
        // The refresh button reloads once rather than loading the page again.
        assertEquals(1, shadowOf(web.webView).reloadInvocations)
        // back goes back a page while there is one, then closes the browser
        shadowOf(web.webView).setCanGoBack(true)
        // Back goes back in the web view while it can, and the browser stays open.
        web.findViewById<View>(R.id.btnBack).performClick()
        assertEquals(1, shadowOf(web.webView).goBackInvocations)
        assertFalse(web.isFinishing)
        shadowOf(web.webView).setCanGoBack(false)
        web.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(web.isFinishing)
    }

    // ---- rules ----

    @Test
    fun emptyInputsAreRefused() {
        openTab()
        // an empty search opens nothing and puts the cursor in the field
        tab.searchText.setText("   ")
        // Blank text counts as empty: nothing starts and the field takes focus.
        tab.requireView().findViewById<View>(R.id.searchButton).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(tab.searchText.hasFocus())
        // the dialog needs the address, then the name
        addTile(tab.favFav).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val save = dialog.findViewById<View>(R.id.button_submit)
        // The refusal is toasted after the main looper runs, so it is idled before the toast is
        // read.
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("网址 不能为空", toast())
        dialog.findViewById<EditText>(R.id.tv_title).setText("https://example.com/")
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("名称 不能为空", toast())
        // After the refusals the dialog is still open and nothing was saved on the panel.
        assertTrue(dialog.isShowing)
        assertEquals(emptyList<String>(), panelNames("fav"))
    }

    @Test
    fun whenThePanelCannotBeReachedDeletingAndSavingSayTheyFailed() {
        openTab { saveOnPanel("his", "甲站", "https://a.example/") }
        assertTrue(AppHost.waitFor { names(tab.hisFav) == listOf("甲站") })
        val web = openBrowser("$siteUrl/page")
        // The panel stops after the browser is open, so only the favourite, delete and save calls
        // meet a panel that cannot be reached.
        panel.stop()
        web.btnFav.performClick()
        // Each failure is reported by its own toast.
        assertTrue(AppHost.waitFor { toast() == "收藏失败" })
        tab.hisEdit.performClick()
        tile(tab.hisFav, "甲站").findViewById<View>(R.id.btn_close).performClick()
        assertTrue(AppHost.waitFor { toast() == "删除失败" })
        addTile(tab.favFav).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_title).setText("https://example.com/")
        dialog.findViewById<EditText>(R.id.ed_teacher).setText("例子")
        dialog.findViewById<View>(R.id.button_submit).performClick()
        assertTrue(AppHost.waitFor { toast() == "保存失败" })
        // A failed save keeps the dialog open, and the history section still shows the entry that
        // failed to delete.
        assertTrue(dialog.isShowing)
        assertEquals(listOf("甲站"), names(tab.hisFav))
    }

    companion object {
        /**
         * Served at /page; its title names the entries made from it, and its icon link points to
         * /icon.png on the same site.
         */
        const val PAGE = "<html><head><title>测试页面</title><link rel=\"icon\" href=\"/icon.png\"></head><body>hi</body></html>"
        /**
         * Served at /icon.png; the tests expect a 24-wide bitmap from it.
         */
        val ICON: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAHklEQVR42mNg6KymDho1aNSgUYNGDRo1aNSggTcIADNXSR80c0XzAAAAAElFTkSuQmCC")
    }
}
