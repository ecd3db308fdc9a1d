package app.adapter

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xb.xboardnext.ui.SearchFragment
import app.xboard.ui.SearchRefreshTask

/**
 * Pull-to-refresh listener of the search page; target must be the SearchFragment, or the cast
 * fails with ClassCastException.
 */
class TargetAdapter(
  @JvmField val kind: Int,
  @JvmField val target: Any,
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val fragment = target as SearchFragment
        fragment.showAd(false)
        fragment.syncRemote()
        val view: View = fragment.swipeRefresh!!
        // The next refresh step is posted on the layout after a 2000 ms delay.
        view.postDelayed(SearchRefreshTask(fragment, 0), 2000L)
    }
}
