/*
 * Mirrors the WebView's loading progress in the activity's progress bar. The bar is hidden once
 * progress reaches 100 and shown again for any lower value.
 */
package app.browser

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.xb.xboardnext.ui.search.WebActivity

/** Shows the loading progress of the page. */
class BrowserChromeClient(private val activity: WebActivity) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        activity.progressBar?.progress = newProgress
        activity.progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }
}
