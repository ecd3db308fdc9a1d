package app.compat2

import android.util.Log
import android.widget.ImageView

import app.browser.FavoriteSavedTask
import app.xboard.ui.WebInfo

import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.JsonUtil

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callbacks of the in-app browser, chosen by kind; the constructor fills context, target and
 * extra with the types that kind expects, and another kind's types fail with ClassCastException.
 */
class MultiFacade(val kind: Int) : Callback {
    /**
     * For kind 24 this holds the page URL as a String; for any other kind it holds the WebActivity
     * used for toasts and the UI thread.
     */
    var context: Any? = null
    /**
     * For kind 24 this holds a WebInfo; for any other kind it holds the ImageView passed to
     * FavoriteSavedTask.
     */
    var target: Any? = null
    /**
     * For kind 24 this holds the WebActivity; for any other kind it holds the SearchVo of the
     * saved entry.
     */
    var extra: Any? = null

    /**
     * The arguments fill context, target and extra in that order, and variant becomes kind, so
     * callers must pass the types that kind expects.
     */
    constructor(first: Any?, second: Any?, third: Any?, variant: Int) : this(variant) {
        context = first
        target = second
        extra = third
    }

    override fun onFailure(call: Call, e: IOException) {
        // For kind 24 a failure is only logged and the WebInfo is left as it was. Every other kind
        // shows an error toast built by formatting one string resource with another.
        when (kind) {
            24 -> e.printStackTrace()
            else -> {
                e.printStackTrace()
                val webActivity: WebActivity = this.context as WebActivity
                webActivity.showToaskError(String.format(webActivity.getString(2131886559), webActivity.getString(2131886134)))
            }
        }
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        when (kind) {
            24 -> {
                val webActivity: WebActivity = extra as WebActivity
                val favicon = target as WebInfo
                val body = response.body!!
                val pageUrl = context as String
                val faviconUrl = URL(URL(pageUrl), "/favicon.ico").toString()
                val code = response.code
                // On an error status the origin favicon is tried once: favicon.faviconUrl records the last
                // URL tried. If it was already tried, the error body falls through to the else
                // branch, hence the code < 400 check inside.
                if (code >= 400 && faviconUrl != favicon.faviconUrl) {
                    System.err.println("=========" + body.string())
                    // The URL is recorded before the refetch, so the next error response for this
                    // WebInfo compares equal and goes to the else branch. This limits the fallback
                    // to a single retry.
                    favicon.faviconUrl = faviconUrl
                    WebActivity.fetchIcon(webActivity, favicon)
                } else {
                    // use closes the buffered stream, and with it the body's byte stream, even if
                    // reading or encoding throws.
                    BufferedInputStream(body.byteStream()).use { bufferedInputStream ->
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        val bArr = ByteArray(1024)
                        // The body is copied in 1024-byte chunks until read returns -1, so the
                        // whole icon is held in memory before it is Base64-encoded.
                        while (true) {
                            val read: Int = bufferedInputStream.read(bArr)
                            if (read == -1) {
                                break
                            }
                            byteArrayOutputStream.write(bArr, 0, read)
                        }
                        val encode: String = java.util.Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray())
                        val dataUrl: String = if (pageUrl.contains(".svg")) {
                            "data:image/svg+xml;base64,$encode"
                        } else if (pageUrl.endsWith(".ico")) {
                            "data:image/x-icon;base64,$encode"
                        } else {
                            "data:image/png;base64,$encode"
                        }
                        favicon.ico = dataUrl
                        Log.i("cmdline Response: {}", dataUrl)
                        if (code < 400) {
                            val currentSearch = webActivity.currentSearch
                            val historySearch = webActivity.draftSearch
                            currentSearch.value = favicon.ico
                            historySearch.value = webActivity.currentSearch.value
                            webActivity.currentSearch.ico = pageUrl
                            historySearch.ico = pageUrl
                        } else {
                            val currentSearch = webActivity.currentSearch
                            val historySearch = webActivity.draftSearch
                            currentSearch.value = ""
                            webActivity.currentSearch.ico = ""
                            historySearch.value = "/"
                            historySearch.ico = "/"
                        }
                        // Both branches save the draft as type "his", passing false to saveSearch.
                        webActivity.draftSearch.type = "his"
                        webActivity.saveSearch(webActivity.draftSearch, false)
                    }
                }
            }
            else -> {
                val webActivity: WebActivity = this.context as WebActivity
                val body: String = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                try {
                    // If the body is not valid JSON for Res, the exception is caught and a third
                    // string resource is shown. A body that parses with success false shows
                    // nothing.
                    if (JsonUtil.gson.fromJson(body, Res::class.java).success) {
                        webActivity.showToaskSuccess(
                            String.format(
                                webActivity.getString(2131886561),
                                webActivity.getString(2131886134)
                            )
                        )
                        val icon = target as ImageView
                        val searchVo = extra as SearchVo
                        // OkHttp delivers callbacks off the main thread, so the view update is
                        // posted with runOnUiThread.
                        webActivity.runOnUiThread(FavoriteSavedTask(webActivity, icon, searchVo))
                    }
                } catch (e2: Exception) {
                    webActivity.showToaskError(webActivity.getString(2131886563))
                }
            }
        }
    }
}
