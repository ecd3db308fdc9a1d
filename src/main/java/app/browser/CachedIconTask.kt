package app.browser

import app.xboard.ui.WebInfo
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.SearchVo

/**
 * The host's icon is already cached in vo: the page entry takes it instead of fetching the icon
 * again, and is saved to the history as MultiFacade kind 24 does after a fetch.
 */
class CachedIconTask(val vo: SearchVo?, val activity: WebActivity, val info: WebInfo) : Runnable {
    override fun run() {
        val cached = vo ?: return
        activity.currentSearch.value = cached.value
        activity.currentSearch.ico = cached.ico
        activity.draftSearch.value = cached.value
        activity.draftSearch.ico = cached.ico
        activity.draftSearch.type = "his"
        activity.saveSearch(activity.draftSearch, false)
    }
}
