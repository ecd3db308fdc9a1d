/*
 * Implements Runnable; run picks one SearchFragment update by action. Action 2 calls the same pair
 * as action 1 with false and then syncRemote; any value outside 0 to 4 only calls syncRemote.
 */
package app.xboard.ui

import com.xb.xboardnext.ui.SearchFragment

/** Runs a UI update on the search fragment. */
internal class SearchRefreshTask(private val fragment: SearchFragment, private val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> fragment.swipeRefresh?.isRefreshing = false
            1 -> { fragment.showAd(true); fragment.loadSearch(true) }
            2 -> {
                fragment.showAd(false); fragment.loadSearch(false)
                fragment.syncRemote()
            }
            3 -> fragment.loadData()
            4 -> fragment.handleSearch()
            else -> fragment.syncRemote()
        }
    }
}
