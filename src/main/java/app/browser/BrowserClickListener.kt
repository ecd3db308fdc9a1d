/*
 * Handles the browser's toolbar clicks by kind. Back walks the WebView history and closes the
 * activity when there is none, and reload reloads the page. Any other kind posts the current page
 * as a "fav" entry to the save endpoint.
 */
package app.browser

import android.view.View
import app.compat2.MultiFacade
import app.util.ApiEndpoints
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

/** The browser's buttons: 0 back, 1 reload, 2 save the page as a favourite. */
class BrowserClickListener(private val activity: WebActivity, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        val webView = activity.webView
        when (kind) {
            0 -> if (webView.canGoBack()) webView.goBack() else activity.finish()
            1 -> webView.reload()
            else -> {
                val main = ApiClient.activity
                // Saving needs a logged-in main activity. Without one, only an error toast is
                // shown and nothing is sent.
                if (main == null || !main.isLogin()) {
                    activity.showToaskError(activity.getString(R.string.please_login))
                    return
                }
                val page = activity.currentSearch
                // A new SearchVo is built from the current page's fields, with "fav" in its second
                // slot.
                val vo = SearchVo(page.id, "fav", page.email, page.code, page.name, page.value, page.host, page.ico)
                ApiClient.postJson(
                    String.format(ApiEndpoints.searchSaveUrl, main.getUrl()),
                    JsonUtil.gson.toJson(vo),
                    MultiFacade(activity, activity.btnFav, vo, 25)
                )
            }
        }
    }
}
