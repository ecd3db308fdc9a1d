/*
 * Base activity for the app's screens that keeps login state, server addresses and cached panel
 * data in SharedPreferences files named "cacheFragment" plus a suffix. On create it applies the
 * theme and toolbar, copies the lines of the "flags/data" asset into preferences, and runs startup
 * checks that can end the process or show an exit dialog. Server lists from a config JSON are
 * probed by initUrl, which saves the fastest server as the base URL. login posts the user's
 * credentials to that URL and persists the returned auth data for the WebViews. The WebView
 * helpers set up pages that call back into native code through a "USVPNAPI" bridge, and
 * decodeValue needs initWebView to have assigned the webview first.
 */
package io.nekohasekai.sfa.ui.shared

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.theme.ThemeHelper
import app.toast.ToastFactory
import app.util.ApiEndpoints
import app.util.EncryptUtil
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.AllVo
import com.xb.xboardnext.vo.ConfigVo
import com.xb.xboardnext.vo.LoginVo
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.ActivityBridge
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import com.xb.xboardnext.web.WebApi
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.ktx.getAttrColor
import io.nekohasekai.sfa.utils.FileUtil
import io.nekohasekai.sfa.utils.HTTPClient
import io.nekohasekai.sfa.utils.MIUIUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess

abstract class AbstractActivity<Binding : ViewBinding> : AppCompatActivity() {
    /**
     * Built in initData during onCreate and started by the WebView progress handler in settingView
     * as the loading spinner; reading it before onCreate throws.
     */
    lateinit var rotateAnimation: RotateAnimation
    /**
     * Preference key names. XBOARD_URLS and XBOSS_URLS also act as tags that pick branches in
     * returnData and updateConfFile, and are passed by name into page script by decodeValue.
     */
    var AUTH_TOKEN = "AUTH_TOKEN"
    var XBOARD_URL = "XBOARD_URL"
    var XBOARD_URLS = "XBOARD_URLS"
    var XBOSS_URLS = "XBOSS_URLS"
    /**
     * Base name of every preferences file; getSharedPres appends a suffix such as "4" for login
     * data, "0" for subscription items or "_chat".
     */
    var FAG_KEY = "cacheFragment"
    /**
     * updateXbData treats a write to this key as a logout command instead of storing a value.
     */
    var logout = "logout"
    var loginVo: LoginVo? = null
    /**
     * Per-page flags: updateXbData sets a flag to true whenever a key starting with "open_" is
     * written, and toLogout resets them all. loadWebview uses a flag to choose between a direct
     * page load and a login load, and "showMsg" asks the app page to open its message view.
     */
    var openFrag: HashMap<String, Boolean> =
        hashMapOf(
            "open_home" to false,
            "open_plan" to false,
            "open_search" to false,
            "open_mine" to false,
            "open_login" to false,
            "showMsg" to false,
            "open_invite" to false,
            "open_kefu" to false
        )
    /**
     * WebViews registered by name in the second settingView overload, so that toLogout can tell
     * each page that the account changed.
     */
    var cahceWebView = HashMap<String, WebView>()
    /**
     * Guards initWebView so the settings and the index script are applied only once per activity
     * instance.
     */
    var initWebview = false
    var loadDataFlag = false
    /**
     * Both stay true unless the stored value is exactly "N"; a missing key reads as "" and keeps
     * them true.
     */
    var setting_sys = true
    var setting_msg = true
    var balance = 0.0
    /**
     * Assigned by initWebView; decodeValue evaluates script in it and fails inside its own try
     * until it is set.
     */
    lateinit var webview: WebView

    // Inflates the binding class given as the type argument of the concrete activity
    @Suppress("UNCHECKED_CAST")
    private fun createBindingInstance(inflater: LayoutInflater): Binding {
        // Works only when the runtime class directly extends AbstractActivity with a concrete
        // binding type, because genericSuperclass is the immediate superclass; an intermediate
        // generic subclass makes one of the casts throw.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val bindingClass = type as Class<Binding>
        val method = bindingClass.getMethod("inflate", LayoutInflater::class.java)
        // The receiver is null because the generated binding's inflate(LayoutInflater) is a static
        // method.
        return method.invoke(null, inflater) as Binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            ThemeHelper.apply(this)

            // Runs only on API 26 exactly and only outside night mode; on other API levels the
            // status bar icon colour comes from the theme.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (currentNightMode != Configuration.UI_MODE_NIGHT_YES) {
                    // 创建 WindowInsetsControllerCompat
                    val windowInsetsController =
                        WindowCompat.getInsetsController(window, window.decorView)

                    // 设置状态栏图标为深色
                    windowInsetsController.isAppearanceLightStatusBars = true
                }
            }

            // findViewById returns null when the current content view has no toolbar, and then no
            // support action bar is installed here.
            val toolbar: MaterialToolbar? = findViewById(R.id.toolbar)
            if (toolbar != null) {
                setSupportActionBar(toolbar)
            }
            if (MIUIUtils.isMIUI()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }

            // Every screen except MainActivity gets a back arrow tinted with the theme's
            // textPrimary colour. A missing drawable makes the !! throw, which the catch below
            // turns into an error toast.
            if (this !is MainActivity) {
                supportActionBar?.apply {
                    setHomeAsUpIndicator(AppCompatResources.getDrawable(this@AbstractActivity, R.drawable.menu_back)!!.apply {
                        setTint(this@AbstractActivity.getAttrColor(R.attr.textPrimary))
                    })
                }
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        } catch (e: Exception) {
            showToaskError("Init Layout Ex：${e.message}")
        } finally {
            isDebugging()
        }

        initData()
    }

    private fun initData() {
        try {
            rotateAnimation =
                RotateAnimation(
                    0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
            rotateAnimation.duration = 2000
            rotateAnimation.repeatCount = Animation.INFINITE
            rotateAnimation.interpolator = LinearInterpolator()
        } catch (e: Exception) {
            showToaskError("Init Load Ex：${e.message}")
        }

        try {
            val flagKeys = mapOf(6 to "xbconf", 7 to "xboss")
            readAssetsTxt("flags/data").split("\n").forEachIndexed { index: Int, mapping: String ->
                if (mapping.isNotEmpty()) {
                    val token = String.format("%s_u%su%si%sd%s", "home", "", "", "", index)
                    if (flagKeys.containsKey(index)) {
                        val provider = flagKeys[index]
                        if (provider == null || provider.isEmpty()) {
                            // 处理空字符串情况
                            updateXbData(token, mapping)
                            return@forEachIndexed
                        }

                        // 加密后保存
                        val encrypted = EncryptUtil.encrypt(mapping)
                        updateXbData(token, encrypted)

                        // 根据 mapping 分割字符串
                        val splitValues = mapping.split(".")
                        if (splitValues.size == 2) {
                            val cacheVal = splitValues[1]

                            // 更新缓存并重新初始化
                            updateXbData("${token}$index", cacheVal)
                            initAppData()
                        }
                    } else {
                        updateXbData(token, mapping)
                    }
                }
            }

            // Runs again after all lines are stored, so every check sees the full set of values.
            initAppData()
            initLoginVo()
        } catch (e: Exception) {
            showToaskError("Init Data Ex：${e.message}")
        }
        try {
            // Read after the asset import; any failure leaves both settings at their default true.
            setting_sys = getXbData("setting_sys") != "N"
            setting_msg = getXbData("setting_msg") != "N"
        } catch (e: Exception) {

        }
    }

    /**
     * Both buttons end the process. Because the dialog cannot be cancelled, the user has no way to
     * dismiss it and keep going.
     */
    fun showExitDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.optimize_title))
            .setMessage(String.format(getString(R.string.optimize_message), getString(R.string.app_fix)))
            .setPositiveButton(getString(R.string.optimize_restart)) { _, _ ->
                exitProcess(0)
            }.setNegativeButton(getString(R.string.optimize_exit)) { _, _ ->
                exitProcess(0)
            }.setCancelable(false)
            .show()
    }

    fun getToken(): String? {
        val sharedPref = getSharedPres()
        return sharedPref?.getString(AUTH_TOKEN, "")
    }

    fun setToken(str: String?) {
        val sharedPref = getSharedPres()
        sharedPref?.edit()?.apply {
            putString(AUTH_TOKEN, str)
            apply()
        }
    }

    fun getUrl(): String? {
        val sharedPref = getSharedPres()
        return sharedPref?.getString(XBOARD_URL, "")
    }

    fun setUrl(str: String?) {
        val sharedPref = getSharedPres()
        sharedPref?.edit()?.apply {
            putString(XBOARD_URL, str)
            apply()
        }
    }

    /**
     * Reads always add the "home_" prefix, but updateXbData writes keys exactly as given. A value
     * written as updateXbData("home_level", …) is therefore read back as getXbData("level").
     */
    fun getXbData(key: String): String? {
        val sharedPref = getSharedPres()
        return sharedPref?.getString("home_$key", "")
    }

    /**
     * Changes are written with apply(), which updates the in-memory preferences at once and saves
     * to disk in the background. Later reads in the same process therefore see the new value
     * immediately.
     */
    fun updateXbData(key: String, value: String) {
        if (key == logout) {
            toLogout()
            return
        }

        if (key.startsWith("open_")) {
            openFrag[key] = true
        }
        val sharedPref = getSharedPres()
        sharedPref?.edit()?.apply {
            putString(key, value)
            apply()
        }
    }

    /**
     * Returns only the first line of the stored value. When the key is blank, the whole asset file
     * is read and stored under "home_" plus the key, so the next getXbData(key) finds it. For
     * example, asset text "x\ny" gives "x".
     */
    fun getCacheData(file: String, key: String): String {
        var str3 = getXbData(key)
        if (str3 == null || str3.isBlank()) {
            str3 = readAssetsTxt(file)
            updateXbData("home_${key}", str3)
        }
        return str3.split("\n")[0]
    }

    fun getSharedPres(ext: String? = ""): SharedPreferences? {
        // With the default ext the file is "cacheFragment". Kotlin string concatenation turns a
        // null ext into the text "null".
        val sharedPref = getSharedPreferences(FAG_KEY + ext, Context.MODE_PRIVATE)
        return sharedPref
    }

    fun initAppData() {
        try {
            runOnUiThread {
                decodeValue("config", getXbData("uu${"id"}${66}").toString())
                decodeValue("oss-config", getXbData("uu${"id"}${77}").toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val assetsJs = getCacheData(FileUtil.config, "xbconf_xb")
            val jsJs = getXbData("uu${"id"}${6}")
            if (assetsJs != jsJs && jsJs != null && jsJs.isNotEmpty()) {
                exitProcess(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val assetsJs = getCacheData(FileUtil.oss, "xboss_xb")
            val jsJs = getXbData("uu${"id"}${7}")
            if (assetsJs != jsJs && jsJs != null && jsJs.isNotEmpty()) {
                exitProcess(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val conf = getXbData("xbconf")
            val url = getUrl()
            // Servers are probed only when no base URL has been saved yet and a cached xbconf JSON
            // exists. initUrl probes latency on the calling thread.
            if (url != null && url.isBlank() && conf != null && conf.isNotEmpty()) {
                initUrl(XBOARD_URLS, conf)
            }

            val assetsDirectory = "js"
            // Each ".json" file in the "js" assets folder is named by a millisecond timestamp. A
            // name that does not parse as a Long throws, and the catch below stops checking the
            // remaining files.
            val assetsFiles = assets.list(assetsDirectory)

            if (assetsFiles != null) {
                for (file in assetsFiles) {
                    if (file.endsWith(".json")) {
                        val timestampStr = file.replace(".json", "")
                        if (timestampStr.isNotEmpty()) {
                            val targetTime = Date(timestampStr.toLong())
                            val currentTime = Date()
                            val diffMillis = targetTime.time - currentTime.time

                            // Zero or a negative difference means the time in the file name has
                            // already passed, so the exit dialog is shown.
                            if (diffMillis <= 0) {
                                showExitDialog()
                            }
                        } else {
                            showExitDialog()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getBgColor(): String {
        val typedValue = TypedValue()
        // typedValue.data holds the resolved ARGB colour as an int.
        theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true)
        val color = typedValue.data

        // The width 6 is only a minimum, and Java prints a negative int in X format as unsigned.
        // Opaque white, 0xFFFFFFFF, therefore comes out as "#FFFFFFFF", with the alpha included.
        return String.format("#%06X", color) // 格式化为十六进制颜色字符串
    }

    fun loadWebview(webView: WebView?, name: String, path: String, reload: Boolean) {
        // The redirect target is only passed along on a reload. A first load with credentials logs
        // in without redirecting.
        val redirect = if (reload) {
            path
        } else {
            ""
        }
        // These credentials are the ones saveCredentials writes to preferences file "4".
        val sharedPref = getSharedPres("4")
        val email = sharedPref?.getString("username", "")
        val pwd = sharedPref?.getString("password", "")
        val url = getUrl() as String
        val bgcolor = URLEncoder.encode(getBgColor(), "UTF-8")

        // With saved credentials, the page flag decides the load. If the page is already marked
        // open and this is not a reload, the path is loaded directly; if the flag is false, the
        // site root is loaded with the credentials as query parameters. A reload of a page already
        // marked open loads nothing here. The timestamp parameter makes every URL unique.
        if (url.isNotEmpty() && email != null && email.isNotEmpty() && pwd != null && pwd.isNotEmpty()) {
            val useremail = URLEncoder.encode(email, "UTF-8")
            val password = URLEncoder.encode(pwd, "UTF-8")

            if (!reload && openFrag[name] == true) {
                val app2 = "$url$path?webview=Y&bottomNav=N&bgColor=${bgcolor}&t=${Date().time}"
                System.err.println("=====3、load path url : $app2")
                webView?.loadUrl(app2) // 加载目标 URL
            } else if (openFrag[name] == false) {
                val loginUrl = "$url?webview=Y&bottomNav=N&redirectUrl=$redirect"
                val login =
                    "$loginUrl&email=${useremail}&password=$password&bgColor=$bgcolor&t=${Date().time}"
                System.err.println("=====2、load login url : $loginUrl")
                webView?.loadUrl(login) // 加载目标 URL
            }
        } else if (url.isNotEmpty() && reload) {
            val app2 = "$url/app?webview=Y&bottomNav=N&redirectUrl=$path&bgColor=${bgcolor}&t=${Date().time}"
            System.err.println("=====1、load app url : ${app2}")
            webView?.loadUrl(app2) // 加载目标 URL
        }

        // A pending message request is delivered only for the "/app" path. The flag is cleared in
        // the callback after the script has run, and the optional chaining keeps a page without
        // openPage from raising an error.
        if (url.isNotEmpty() && path == "/app" && openFrag["showMsg"] == true && webView != null) {
            webView.evaluateJavascript("window?.openPage?.(`showMsg`)") {
                openFrag["showMsg"] = false
            }
        }
    }

    fun getCustomData() {
        val url =
            String.format(
                ApiEndpoints.customGetUrl, getUrl(), "private_service"
            )
        try {
            // HTTPClient.getString returns the body directly, so this method blocks its calling
            // thread until the request finishes.
            val response = HTTPClient().use { client ->
                client.getString(url)
            }
            val j = JsonUtil.gson
            val res: Res =
                j.fromJson(response, Res::class.java)
            if (res.success) {
                val myData2 =
                    JsonUtil.fromJsonList(
                        AllVo::class.java,
                        j.toJson(res.data)
                    )
                // The item named "服务条款" goes to "home_my_setting1". Every other item overwrites
                // "home_my_setting2", so only the last of them is kept. initPrivteSerive reads
                // these back with the keys "setting1" and "setting2".
                for (vo in myData2) {
                    if (vo.name == "服务条款") {
                        val voStr = JsonUtil.gson.toJson(vo)
                        updateXbData("home_my_setting1",
                            voStr
                        )
                    } else {
                        val voStr = JsonUtil.gson.toJson(vo)
                        updateXbData("home_my_setting2",
                            voStr
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun initUrl(key: String, json: String?) {
        val conf = JsonUtil.gson.fromJson(json, ConfigVo::class.java)
        val webServer = conf.webServer as MutableList<String?>
        // Config servers are added only when the web server list is non-empty; all entries are
        // then probed in list order.
        if (webServer.isNotEmpty() && conf.confServer.isNotEmpty()) {
            webServer.addAll(conf.confServer)
        }
        val latencyMap = HashMap<String, Int>()
        for (url in webServer) {
            val cleanedUrl = when {
                url?.startsWith("https://") == true -> {
                    url.replace("https://", "") to 443 // 返回 Pair<String, Int>
                }
                url != null -> {
                    url.replace("http://", "") to 80 // 返回 Pair<String, Int>
                }
                else -> {
                    null // url 为 null 时返回 null
                }
            }

            var port = cleanedUrl?.second ?: 80
            val addr: Array<String>? =
                cleanedUrl?.first?.split(":".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()

            var domain: String? = null
            if (addr != null) {
                domain = addr[0]
            }

            if (addr != null && addr.size == 2) {
                port = addr[1].toInt()
            }

            val latency = ApiClient.probeLatency(port, domain!!)
            // probeLatency returns -1 for a failed probe; such servers are stored as Int.MAX_VALUE
            // so any reachable server beats them.
            if (latency != -1) {
                latencyMap[url!!] = latency
            } else {
                latencyMap[url!!] = Int.MAX_VALUE // 不可达的排在最后
            }
        }
        if (latencyMap.keys.isNotEmpty()) {
            var least: String? = null
            for (server in latencyMap.keys) {
                // Picks the smallest positive latency; for {A:120, B:MAX_VALUE, C:45} it picks C.
                // Unreachable entries are still positive, so when every probe fails one of them is
                // still chosen. HashMap iteration order decides ties.
                if (latencyMap[server] != null && latencyMap[server]!! > 0 && (least == null || latencyMap[server]!! < latencyMap[least]!!)) {
                    least = server
                }
            }
            if (least != null) {
                setUrl(least)
            }
        } else {
            setUrl(webServer[0])
        }
        val servers = latencyMap.keys.toList()
        // Saves the probed server list, in HashMap key order, as JSON under the key name itself,
        // for example "XBOARD_URLS", with no "home_" prefix.
        updateXbData(key, JsonUtil.gson.toJson(servers))
    }

    fun initLevel() {
        val url = getUrl()
        if (url != null && url.isNotEmpty()) {
            try {
                // level
                val levelUrl =
                    String.format(ApiEndpoints.customGetUrl, getUrl(), "level")
                val response = HTTPClient().use { client ->
                    client.getString(levelUrl)
                }
                val j = JsonUtil.gson
                val res: Res =
                    j.fromJson(response, Res::class.java)
                if (res.success) {
                    val list =
                        JsonUtil.fromJsonList(
                            AllVo::class.java,
                            j.toJson(res.data)
                        )
                    // A LinkedHashMap keeps the server's order. Items with the same name and code
                    // overwrite each other, and the result is readable as getXbData("level").
                    val map = LinkedHashMap<String, Any?>()
                    for (vo in list) {
                        map["${vo.name}_${vo.code}"] = vo.value
                    }
                    val levelStr = JsonUtil.gson.toJson(map)
                    updateXbData("home_level",
                        levelStr
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initLoginVo() {
        val sharedPref = getSharedPres("4")
        // A missing record defaults to "{}", which yields a LoginVo whose fields are unset, so
        // isLogin reports false.
        val loginStr = sharedPref?.getString("data_login", "{}")
        loginVo = Gson().fromJson(loginStr, LoginVo::class.java)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun settingView(webView: WebView) {
        val webSettings = webView.settings
        webSettings?.apply {
            javaScriptEnabled = true

            domStorageEnabled = true

            allowFileAccess = true

            allowFileAccessFromFileURLs = false // 默认为 false

            allowUniversalAccessFromFileURLs = false // 默认为 false

            blockNetworkLoads = false

            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK // 设置缓存
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setSupportZoom(false) // 禁用缩放
        }
        webView.addJavascriptInterface(
            ActivityBridge(this@AbstractActivity),
            "USVPNAPI"
        )
    }

    /**
     * Logged in only when the token, email and password are all non-blank.
     */
    fun isLogin(): Boolean {
        if (loginVo == null) {
            return false
        }
        return !((loginVo!!.token == null || loginVo!!.token!!.isBlank()) || (loginVo!!.email == null || loginVo!!.email!!.isBlank()) || (loginVo!!.password == null || loginVo!!.password!!.isBlank()))
    }

    fun isXiao(): Boolean {
        return "Y" == getXbData("xiao")
    }

    fun saveCredentials(loginVo: LoginVo?) {
        // 保存 authToken
        ApiClient.authToken = loginVo?.auth_data ?: ""
        setToken(loginVo?.auth_data)

        // 保存用户名
        val sharedPref = getSharedPres("4")
        sharedPref?.edit()?.apply {
            putString("username", loginVo?.email)
            putString("password", loginVo?.password)
            putString("data_login", Gson().toJson(loginVo))
            apply()
        }
    }

    fun clearSavedCredentials() {
        // 清除保存的登录信息
        val sharedPref = getSharedPres("4")
        sharedPref?.edit()?.apply {
            remove("username")
            remove("password")
            remove("data_login")
            apply()
        }
    }

    fun copyText(text: String) {
        val clipboard: ClipboardManager =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The package name is used as the clip label.
        val clip = ClipData.newPlainText(this.packageName, text)
        clipboard.setPrimaryClip(clip)
        showToaskSuccess(getString(R.string.copied))
    }

    /**
     * With a cached config, returnData probes servers or fetches the OSS endpoints on the calling
     * thread. Without one, initAppData is retried instead.
     */
    fun asyncAppData() {
        try {
            val cacheJson = getXbData("xbconf")
            if (cacheJson != null && cacheJson.isNotEmpty()) {
                returnData(XBOARD_URLS, cacheJson)
            } else {
                initAppData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val cacheJson = getXbData("xboss")
            if (cacheJson != null && cacheJson.isNotEmpty()) {
                returnData(XBOSS_URLS, cacheJson)
            } else {
                initAppData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showHome() {
        val intent = Intent(this@AbstractActivity, MainActivity::class.java)
        // SINGLE_TOP reuses MainActivity if it is already on top of the stack. finish() then
        // removes the current screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Steps run in order: each registered page is told the account changed, the VPN service stops,
     * then the profile selection, tokens, page flags and login object are cleared. Cached keys are
     * removed from three preference files, and finally all profiles are deleted in the background.
     */
    fun toLogout() {
        // 退出登录
        for (key in cahceWebView.keys) {
            val view = cahceWebView[key]
            view?.evaluateJavascript("window?.chgAccount?.()") {
                System.err.println("=========window.chgAccount()")
            }
        }
        BoxService.stop()
        // Setting the profile selection to -1L clears it.
        io.nekohasekai.sfa.database.Settings.selectedProfile = -1L
        setToken("")
        ApiClient.authToken = ""
        for (key in openFrag.keys) {
            openFrag[key] = false
        }
        // Constructor order, as in login, is auth data, admin flag, token, email, password. With
        // all strings blank, isLogin returns false.
        loginVo = LoginVo("",
            false,
            "", "", "")

        val arrays = listOf(
            "info",
            "userInfo",
            "level",
            "subscribe",
            "order",
            "coupon",
            "level",
            "searchs",
            "plan_group",
            "plan_conf",
            "plan_data",
            "payment",
            "my_inv_invite",
            "my_inv_detail",
            "my_inv_order",
            "my_inv_config",
            "selectName",
            "selectJson"
        )

        val sharedPref = getSharedPres()
        sharedPref?.edit()?.apply {
            arrays.forEach { ext ->
                remove("home_$ext")
            }
            apply()
        }

        val arrays2 = listOf(
            "options",
            "sub_content",
            "subList"
        )

        // Preferences file "0" holds the subscription-related cached entries, and "_chat" holds
        // the chat history.
        val sharedPref2 = getSharedPres("0")
        sharedPref2?.edit()?.apply {
            arrays2.forEach { ext ->
                remove("home_$ext")
            }
            apply()
        }

        val sharedPref3 = getSharedPres("_chat")
        sharedPref3?.edit()?.apply {
            remove("chat_data")
            apply()
        }
        clearSavedCredentials()

        // 删除所有配置
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                val profiles = ProfileManager.list().toMutableList()
                if (profiles.isNotEmpty()) {
                    for (profile in profiles) {
                        ProfileManager.delete(profile)
                    }
                }
            }
        }
    }

    fun login(
        email: String,
        password: String,
        flag: Boolean,
        progressBar: ProgressBar?
    ) {
        val url = this.getUrl()
        // With no base URL yet, initAppData may pick one through initUrl. The URL is then read
        // again when building the login address.
        if (url == null || url.isEmpty()) {
            this.initAppData()
        }
        val url2 = String.format(
            ApiEndpoints.loginUrl,
            getUrl()
        )
        // 创建 postData
        val postData: HashMap<String, String> = HashMap()
        postData["email"] = email
        postData["password"] = password
        // 显示加载等待
        if (flag) {
            progressBar?.setVisibility(View.VISIBLE)
        }

        ApiClient.postForm(url2, postData, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // UI changes are posted with runOnUiThread because the callback may not run on the
                // main thread.
                runOnUiThread {
                    // 隐藏加载等待
                    if (flag) {
                        progressBar?.setVisibility(View.GONE)
                    }
                }
                e.printStackTrace()
                // A network failure wipes the saved credentials, so the next start is not logged
                // in automatically.
                clearSavedCredentials()
                showToaskError(getString(R.string.error_login))
            }

            override fun onResponse(call: Call, response: Response) {
                runOnUiThread {
                    // 隐藏加载等待
                    if (flag) {
                        progressBar?.setVisibility(View.GONE)
                    }
                }
                // The body can be read only once; the raw text is kept for the substring checks
                // below.
                val json = response.body!!.string()
                System.err.println("===onResponse")
                try {
                    val map: Map<String, Any> =
                        Gson().fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
                    // The check matches the raw JSON text, not just the top-level key. "操作" is
                    // replaced with "登录" before showToask picks a style by keywords.
                    if (json.contains("message")) {
                        var msg = map["message"].toString()
                        msg = msg.replace("操作", "登录")
                        showToask(msg)
                    }
                    // Success is detected by the raw response containing both "auth_data" and
                    // "token".
                    if (json.contains("auth_data") && json.contains("token")) {
                        // 登录成功的处理逻辑
                        val data = map["data"]
                        @Suppress("UNCHECKED_CAST")
                        val data2 = data as? Map<String, Any>
                        try {
                            // When Gson parses into Map<String, Any>, numbers become Double. If
                            // is_admin is missing or not a number, the cast throws and the data
                            // map is converted straight into a LoginVo instead.
                            val isAdmin = data2?.get("is_admin") as Double
                            loginVo = LoginVo(
                                data2!!["auth_data"].toString(),
                                false,
                                data2["token"].toString(),
                                email,
                                password
                            )
                            if (isAdmin.toInt() == 1) {
                                loginVo?.is_admin = true
                            }
                        } catch (e: Exception) {
                            loginVo = Gson().fromJson(Gson().toJson(data2), LoginVo::class.java)
                        }
                        // The entered email and password overwrite whatever the response held, so
                        // the saved record matches what the user typed.
                        loginVo?.email = email
                        loginVo?.password = password
                        saveCredentials(loginVo)
                        if (flag) {
                            showHome()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToaskError(getString(R.string.login_tip))
                }
            }
        })
    }

    fun initPrivteSerive(key: String, webview: WebView) {
        try {
            // A key such as "setting1" reads the "home_my_setting1" item saved by getCustomData.
            // Missing data makes parsing or field access throw, and the catch loads the bundled
            // asset html/<key>.html instead.
            val assetsJs = getXbData("my_${key}")
            val jsJs =
                JsonUtil.gson.fromJson(assetsJs, AllVo::class.java)
            // Code "http_web" loads the value as a URL. A code without "http" means the value is
            // the content itself; any other code means the value is a URL whose body is fetched on
            // the calling thread and then rendered.
            if (jsJs.code == "http_web") {
                webview.loadUrl(jsJs.value)
                return
            }
            if (!jsJs.code.contains("http")) {
                markedData(webview, jsJs.code, jsJs.value)
                return
            }
            val response = HTTPClient().use { client ->
                client.getString(jsJs.value)
            }
            markedData(webview, jsJs.code, response)
        } catch (e: Exception) {
            e.printStackTrace()
            webview.loadUrl("file:///android_asset/html/$key.html")
        }
    }

    fun markedData(webview: WebView, code: String, msg: String) {
        // Codes containing "src_md" load the bundled markdown page. A background thread waits a
        // fixed one second and then passes the content to window.initData. JSONObject.quote turns
        // the text into a valid JS string literal.
        if (code.contains("src_md")) {
            webview.loadUrl("file:///android_asset/js/md.html")
            // 等待页面加载后再传入内容
            thread {
                TimeUnit.SECONDS.sleep(1L)
                runOnUiThread {
                    webview.evaluateJavascript("window.initData(${JSONObject.quote(msg)})", null)
                }
            }
            return
        }
        // Any other code renders msg as HTML directly.
        webview.loadData(msg, "text/html; charset=UTF-8", null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun settingView(
        activity: MainActivity,
        webView: WebView,
        webviewLoading: RelativeLayout?,
        name: String
    ) {
        if (!name.isBlank()) {
            // Only named WebViews are registered for toLogout's account-change call.
            cahceWebView[name] = webView
        }

        val webSettings = webView.settings
        webSettings?.apply {
            javaScriptEnabled = true

            domStorageEnabled = true

            allowFileAccess = true

            allowFileAccessFromFileURLs = false // 默认为 false

            allowUniversalAccessFromFileURLs = false // 默认为 false

            blockNetworkLoads = false

            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK // 设置缓存
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setSupportZoom(false) // 禁用缩放
        }

        // The overlay's spinner and text are optional; every use below is null-safe.
        val outerImageView = webviewLoading?.findViewById<ImageView>(R.id.loadingAnimation)
        val loadingText = webviewLoading?.findViewById<TextView>(R.id.loadText)
        if (loadingText != null) {
            // Tapping the text resets it to the loading message and reloads the page, which serves
            // as the retry after a network error.
            loadingText.setOnClickListener {
                loadingText.setText(getString(R.string.loading))
                webView.reload()
            }
        }
        // 设置 WebViewClient 监听页面加载完成
        var errFlag = false
        val ss = name == "open_search"
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                System.err.println("=========2、页面加载完成 $url")
                webView.visibility = View.VISIBLE
                // The search page hides its overlay when the page finishes; other pages hide it
                // through the progress handler.
                if (ss) {
                    webviewLoading?.visibility = View.GONE
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                System.err.println("=========1、页面加载开始 $url")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                outerImageView?.clearAnimation()
                // Only a main-frame failure shows the retry text. A failed subresource just hides
                // the overlay and reveals named pages.
                if (request?.isForMainFrame == true) {
                    // 断网请求失败
                    System.err.println("=========页面加载失败: 网络异常 ${request.url}")
                    loadingText?.setText("网络异常：点击重新加载")
                    errFlag = true
                } else {
                    webviewLoading?.visibility = View.GONE
                    if (!name.isBlank() || ss) {
                        webView.visibility = View.VISIBLE
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                System.err.println("=========3、重载 Url reload ${request?.url}")
                try {
                    val urlStr = request?.url.toString()
                    if (urlStr.startsWith("weixin://")
                        || urlStr.startsWith("alipays://")
                        || urlStr.startsWith("alipay://")
                        || urlStr.startsWith("gcash://")
                        || urlStr.startsWith("intent://")
                        || urlStr.contains("open.weixin.qq.com")
                    ) {
                        val intent = Intent.parseUri(urlStr, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        view!!.context.startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return true
                }

                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // 100% ページ読み込み完了
                if (newProgress == 100) {
                    if (errFlag) {
                        if (name != "open_search") {
                            return
                        }
                    }
                    webviewLoading?.visibility = View.GONE
                    if (!name.isBlank() || ss) {
                        webView.visibility = View.VISIBLE
                    }
                    errFlag = false
                } else if (openFrag[name] == false) {
                    webviewLoading?.visibility = View.VISIBLE
                    loadingText?.setText(getString(R.string.loading))
                    outerImageView?.startAnimation(rotateAnimation)
                }
            }

        }

        // Unlike the single-argument overload, this one exposes WebApi, bound to the given
        // MainActivity, as "USVPNAPI".
        webView.addJavascriptInterface(
            WebApi(activity),
            "USVPNAPI"
        )
    }

    open fun showFragment(frame: Fragment, pframe: Fragment, tag: String) {
        val fg = supportFragmentManager.findFragmentByTag(tag)
        // On first use the fragment is added in its own commit, then a back-stack transaction
        // hides the previous fragment and shows the new one. Popping the stack undoes only the
        // hide/show, so the added fragment stays and is found by its tag next time.
        if (fg == null) {
            var beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.add(R.id.contentFrame, frame, tag)
            beginTransaction.commit()
            beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.hide(pframe)
            beginTransaction.show(frame)
                .addToBackStack(tag)
                .commit()
        } else {
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.hide(pframe)
            beginTransaction.show(fg)
                .addToBackStack(tag)
                .commit()
        }
    }

    fun initWebView(webview: WebView) {
        // The reference is updated on every call, so decodeValue targets the latest WebView. The
        // setup below runs only once.
        this.webview = webview
        if (!this.initWebview) {
            initWebview = true
            val webSettings = webview.settings
            webSettings?.apply {
                javaScriptEnabled = true

                domStorageEnabled = true
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK // 设置缓存
            }
            var indexStr = readAssetsTxt(FileUtil.index)
            val uuid2 = getXbData("uuid2")!!
            val uuid3 = getXbData("uuid3")!!
            val uuid4 = getXbData("uuid4")!!
            val uuid5 = getXbData("uuid5")!!
            indexStr = indexStr.replace("#ATOB#", uuid2)
            indexStr = indexStr.replace("#KTDD#", uuid3)
            indexStr = indexStr.replace("#UTIL#", uuid4)
            indexStr = indexStr.replace("#CKDD#", uuid5)
            indexStr += "console.log('fuck u');"

            // An object added with addJavascriptInterface becomes visible to page script only from
            // the next page load on.
            webview.addJavascriptInterface(
                ActivityBridge(this@AbstractActivity),
                "USVPNAPI"
            )
            webview.evaluateJavascript(indexStr) {
                System.err.println("=====addJavascriptInterface== : $it")
            }
        }
    }

    fun getFileHash(path: String, algorithm: String = "SHA-256"): String {
        val digest = MessageDigest.getInstance(algorithm)
        // Hashes the text as readAssetsTxt returns it, with every line ending turned into "\n" and
        // a final "\n" added. A file containing "ab" without a newline is hashed as "ab\n". The
        // result is lowercase hex, 64 characters for SHA-256.
        val jsStr = readAssetsTxt(path)
        digest.update(jsStr.toByteArray())
        val hashBytes = digest.digest()
        return hashBytes.fold("") { str, byte -> str + "%02x".format(byte) }
    }

    fun isDebugging(): Boolean {
        if (Debug.isDebuggerConnected()) {
            return true
        }

        // Any bit set in applicationInfo.flags returns true, not only the debuggable bit.
        if (applicationInfo.flags != 0) {
            return true
        }

        // Developer options or ADB being enabled also counts; settings that are absent read as 0.
        return Settings.Secure.getInt(
            contentResolver,
            "development_settings_enabled",
            0
        ) != 0 || Settings.Global.getInt(
            contentResolver,
            "adb_enabled", 0
        ) != 0
    }

    fun updateConfFile(key: String, data: String) {
        // The literal string "undefined" is ignored. Each known key writes to the "home_"-prefixed
        // entry that getXbData reads; other keys are ignored. The old and new values are logged.
        if ("undefined" != data) {
            if (key == XBOARD_URLS) {
                val result = getXbData("xbconf")
                System.err.println("=====updateConfFile $key \n==> $result \n==>$data")
                updateXbData("home_xbconf", data)
            } else if (key == XBOSS_URLS) {
                val result = getXbData("xboss")
                System.err.println("=====updateConfFile $key \n==> $result \n==>$data")
                updateXbData("home_xboss", data)
            } else if (key == "userInfo") {
                val result = getXbData("userInfo")
                System.err.println("=====updateConfFile $key \n==> $result \n==>$data")
                updateXbData("home_userInfo", data)
            }
        }
    }

    fun decodeValue(k: String, value: String) {
        try {
            // Blank values are skipped for the two config keys but not for "userInfo".
            // JSONObject.quote makes the value a valid JS string literal, and keys not handled
            // here are ignored.
            if ("oss-config" == k && !value.isBlank()) {
                webview.evaluateJavascript("${FileUtil.rtd}(`${XBOSS_URLS}`, ${FileUtil.cud}(${JSONObject.quote(value)}, `b3NzLWNvbmZpZy1YYm9hcmROZXh0`))") {
                    System.err.println("=====addJavascriptInterface==$k : $it")
                }
            } else if ("config" == k && !value.isBlank()) {
                webview.evaluateJavascript("${FileUtil.rtd}(`${XBOARD_URLS}`, ${FileUtil.cud}(${JSONObject.quote(value)}, `Y29uZmlnLVhib2FyZE5leHQ=`))") {
                    System.err.println("=====addJavascriptInterface==$k : $it")
                }
            } else if ("userInfo" == k) {
                webview.evaluateJavascript("${FileUtil.rtd}(`${k}`, ${FileUtil.ckd}(${JSONObject.quote(value)}))") {
                    System.err.println("=====addJavascriptInterface==$k : $it")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun returnData(key: String, json: String?) {
        // For the main config the JSON goes to initUrl for latency probing. For the OSS list each
        // URL is fetched in turn, and a failing URL is logged before the next one is tried.
        if (key == XBOARD_URLS) {
            initUrl(key, json)
        } else if (key == XBOSS_URLS) {
            val jsonArray =
                JsonUtil.fromJsonList(
                    String::class.java,
                    json
                )
            for (str in jsonArray) {
                try {
                    val response = HTTPClient().use { client ->
                        client.getString(str!!)
                    }
                    // Each entry of the fetched JSON object is passed to decodeValue on the UI
                    // thread, so keys such as "config", "oss-config" or "userInfo" choose its
                    // branch. A null value becomes the text "null", which is not empty.
                    val result = JsonUtil.fromJsonMap(response)
                    for (str2 in result.keys) {
                        val value = result[str2].toString()
                        if (value.isEmpty()) continue
                        runOnUiThread { decodeValue(str2, value) }
                    }
                } catch (e: Exception) {
                    System.err.println("===========request oss fail: $str")
                }
            }
        }
    }

    fun readAssetsTxt(fileName: String): String {
        val stringBuilder = StringBuilder()
        // useLines closes the reader. Line endings become "\n" with one added at the end, so
        // "a\r\nb" yields "a\nb\n" and an empty file yields "". A missing asset throws to the
        // caller.
        assets.open(fileName).bufferedReader().useLines { lines ->
            lines.forEach { // 使用 forEach 遍历每一行
                stringBuilder.append(it).append("\n")
            }
        }
        return stringBuilder.toString()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the system back action.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun showToask(msg: String?) {
        runOnUiThread {
            // Success is checked first, so a message containing both "成功" and "失败" shows as
            // success. Any other text, including a null shown as "null", gets the blue info toast
            // centred on screen.
            if (msg != null && msg.contains("成功")) {
                showToaskSuccess(msg)
            } else if (msg != null && msg.contains("失败")
                || msg != null && msg.contains("错误")
                || msg != null && msg.contains("不正确")
            ) {
                showToaskError(msg)
            } else {
                val toast = ToastFactory.custom(
                    this@AbstractActivity,
                    msg.toString(),
                    AppCompatResources.getDrawable(this@AbstractActivity, R.drawable.ic_baseline_info_white_24dp),
                    ContextCompat.getColor(this@AbstractActivity, R.color.blue_active),
                    ContextCompat.getColor(this@AbstractActivity, R.color.default_white),
                    true
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
    }

    /**
     * These wrappers post to the UI thread, so background callbacks such as login's can call them
     * directly.
     */
    fun showToaskError(msg: String?) {
        runOnUiThread { showToaskCustom(msg.toString(), R.drawable.ic_baseline_close_24) }
    }

    fun showToaskSuccess(msg: String?) {
        runOnUiThread { showToaskCustom(msg.toString(), R.drawable.ic_baseline_check_24) }
    }

    fun showToaskWarning(msg: String?) {
        runOnUiThread { showToaskCustom(msg.toString(), R.drawable.ic_baseline_warning_amber_24) }
    }

    /**
     * Inflates a custom layout and sets it as the toast's view, so it must run on the UI thread,
     * as the wrappers ensure.
     */
    fun showToaskCustom(msg: String, imageId: Int) {
        val view = layoutInflater.inflate(R.layout.custom_toast, null)
        val textView = view.findViewById<TextView>(R.id.toast_text)
        val imageView = view.findViewById<ImageView>(R.id.icon_toast)
        textView.text = msg
        imageView.setImageResource(imageId)
        val toast = Toast(this)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        @Suppress("DEPRECATION")
        toast.view = view
        toast.show()
    }
}
