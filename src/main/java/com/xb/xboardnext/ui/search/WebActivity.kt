/*
 * An in-app browser screen for a page chosen by URL. onCreate binds the required views, reads the
 * stored "searchs" list, configures the WebView, attaches listeners to the back, refresh and
 * favourite buttons and the URL field, and loads the "url" extra when it starts with "http".
 * currentSearch and draftSearch both take the code, host and email set there. markFavorite may
 * swap currentSearch for a stored favourite. saveSearch posts a search to the server, and
 * fetchIcon requests a favicon.
 */
package com.xb.xboardnext.ui.search

import app.adapter.SaveSearchCallback

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings

import app.binding.DetailBinding
import app.compat2.MultiFacade
import app.util.ApiEndpoints
import app.work.DispatchRunnable
import app.xboard.ui.EditorActionHandler
import app.xboard.ui.WebInfo

import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

import java.net.URL
import java.util.ArrayList

import app.browser.BrowserClickListener
import app.browser.ToastRunnable
import app.browser.BrowserWebViewClient
import app.browser.BrowserChromeClient

class WebActivity : AppCompatActivity() {

    private var markFavorite = false


    private var finished = false


    /**
     * Returns without a toast when currentSearch has a blank id, which holds until a stored entry
     * with an id replaces it; the toast is posted to the UI thread, with 1 where showToaskError
     * passes 0.
     */
    fun showToaskSuccess(mess: String) {
        try {
            if (currentSearch.id.isBlank()){
                return
            }
            runOnUiThread(ToastRunnable(this, mess, 1))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For every stored entry of type "fav" whose id matches, or whose name and code both match,
     * that entry becomes currentSearch and a DispatchRunnable is posted. Several matches post
     * several runnables, and the last one stays current; with no match currentSearch is unchanged.
     */
    fun markFavorite(search: SearchVo){
        if (searches.isNotEmpty()){
            for (item in searches) {
                if (item.type == "fav") {
                    if ((item.id == search.id || (item.name == search.name && item.code == search.code))) {
                        currentSearch = item
                        this.runOnUiThread(DispatchRunnable(19 , this ))
                    }
                }
            }
        }
    }

    /**
     * markFavorite runs first, so a matching favourite becomes currentSearch even when the save is
     * then skipped.
     */
    fun saveSearch(v1:SearchVo, onResume : Boolean) {
        markFavorite(v1)
        System.err.println("==========onSave = " + JsonUtil.gson.toJson(v1))
        // The post is skipped only when ApiClient.activity exists and reports not logged in; with
        // no activity the check is bypassed.
        if (ApiClient.activity != null) {
            if (ApiClient.activity?.isLogin() == false)  {
                return
            }
        }

        val saveUrl =  String.format(ApiEndpoints.searchSaveUrl, ApiClient.activity?.getUrl())
        val json = JsonUtil.gson.toJson(v1)
        // The reply is handled by SaveSearchCallback, which receives the onResume flag, this
        // activity and the search.
        ApiClient.postJson(saveUrl , json,  SaveSearchCallback(onResume , this , v1))
    }




    companion object {
        private val NO_FLAGS = 0;
        /**
         * Errors thrown while starting the request are printed, not rethrown; the reply goes to a
         * MultiFacade holding the favicon URL, the info, the activity and 24.
         */
        fun fetchIcon(activity: WebActivity,  search: WebInfo )   {
            try {
                val faviconUrl = search.faviconUrl
                ApiClient.getText(
                    faviconUrl,
                    MultiFacade(
                faviconUrl ,
                search,
                activity,
                24)
                )
            }catch (ex  : Exception) {
                ex.printStackTrace()
            }
        }

    }

    private val  cachePrefsName : String = "cacheFragment"
    /**
     * Starts with all fields empty; onCreate fills email, code and host, and markFavorite may
     * replace the whole object.
     */
    var currentSearch : SearchVo = SearchVo("", "", "", "", "", "", "", "")
    /**
     * Stays the empty initial list if reading or parsing the stored data fails.
     */
    private var searches : MutableList<SearchVo> = ArrayList()

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
        System.err.println("=============webView.destroy()")
    }

    lateinit var binding: DetailBinding
    lateinit var webView: WebView
    lateinit var etUrl: EditText
    private lateinit var btnBack: ImageView
    private lateinit var btnRefresh: ImageView
    lateinit var btnFav: ImageView

    var progressBar :ProgressBar? =null


    /**
     * The reference never changes, but onCreate writes code, host and email into it; markFavorite
     * never replaces it, so it keeps the values taken from the intent.
     */
    val draftSearch : SearchVo =     SearchVo("", "", "", "", "", "", "", "")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131492894, null, false)
        // 缺少必需的子视图时抛出异常
        val backView = ViewBindings.findChildViewById<ImageView>(view, 2131296382)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296382))
        val favView = ViewBindings.findChildViewById<ImageView>(view, 2131296383)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296383))
        val refreshView = ViewBindings.findChildViewById<ImageView>(view, 2131296386)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296386))
        val urlView = ViewBindings.findChildViewById<EditText>(view, 2131296527)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296527))
        val barView = ViewBindings.findChildViewById<ProgressBar>(view, 2131296878)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296878))
        val pageView = ViewBindings.findChildViewById<WebView>(view, 2131297119)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297119))
        binding = DetailBinding(view as CoordinatorLayout, backView, favView, refreshView, urlView, barView, pageView)
        setContentView(binding.root)
        val window = window
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(this , 2131099781)

        try {
            val searchs = ApiClient.activity?.getXbData("searchs")
            // A missing or blank stored value becomes "[]", which parses to an empty list.
            val searches1 = if (searchs == null || searchs.isBlank()) "[]" else searchs
            searches = JsonUtil.fromJsonList(SearchVo::class.java, searches1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        webView = binding.webView
        etUrl = binding.etUrl
        btnBack = binding.btnBack
        btnRefresh = binding.btnRefresh
        btnFav = binding.btnFav
        progressBar = binding.progressBar
        // Calling toString on the nullable chain gives the text "null" when there is no login
        // data.
        currentSearch.email= ApiClient.activity?.loginVo?.email.toString()
        draftSearch.email = currentSearch.email

        // Marks "onResume" as "Y" in the "cacheFragment2" preferences; apply writes to disk
        // asynchronously.
        val sharedPreferences = getSharedPreferences(cachePrefsName+"2", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("onResume", "Y")
        editor.apply()


        // LOAD_CACHE_ELSE_NETWORK serves cached copies even when they have expired, and goes to
        // the network only on a cache miss.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            blockNetworkLoads = false
            useWideViewPort = true         //将图片调整到适合WebView的大小
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }


        // Keeps parent views from taking touch sequences; returning false still lets the WebView
        // handle the event itself.
        webView.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        webView.webViewClient = BrowserWebViewClient(this )
        webView.webChromeClient = BrowserChromeClient(this)

        // All three buttons use the same listener class, told apart by the int passed with each.
        btnBack.setOnClickListener(  BrowserClickListener(this , 0))

        btnRefresh.setOnClickListener( BrowserClickListener(this , 1))

        btnFav.setOnClickListener( BrowserClickListener(this , 2))

        etUrl.setOnEditorActionListener(EditorActionHandler(2 , this))

        // 获取传递过来的URL
        intent?.let {
            if (it.hasExtra("url")) {
                val url = it.getStringExtra("url").toString()
                etUrl.setText(url)

                if (url.startsWith("http")) {
                currentSearch.code = url;
                draftSearch.code = currentSearch.code;
                currentSearch.host = URL(URL(url) , "/").toString()
                draftSearch.host = currentSearch.host;
                // Runs after code is set so that a favourite can match on name plus the new code.
                markFavorite(currentSearch);
                    webView.loadUrl(url)
                }
            }
        }

    }

    /**
     * Unlike showToaskSuccess, this always posts the toast, whatever currentSearch holds.
     */
    fun showToaskError( s : String) {
        this.runOnUiThread(ToastRunnable(this, s , 0))
    }


}
