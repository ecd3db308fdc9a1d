package app.browser

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.dispatch2.BackgroundTask
import com.xb.xboardnext.ui.search.WebActivity
import java.net.URL
import kotlin.concurrent.thread

/** Shows the address of each page, and records each page loaded in the search history. */
class BrowserWebViewClient(private val activity: WebActivity) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        activity.etUrl.setText(url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (!url.startsWith("http")) {
            return
        }
        activity.draftSearch.code = url
        activity.draftSearch.host = URL(URL(url), "/").toString()
        // The page's title and icon are read off the UI thread, then the entry is saved.
        thread { BackgroundTask(8, url, activity).invoke() }
    }
}
