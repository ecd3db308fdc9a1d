package app.work

import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity

/** 19: the browser's page is one of the stored favourites. */
class DispatchRunnable(private val kind: Int, private val owner: Any) : Runnable {

    override fun run() {
        (owner as WebActivity).btnFav.setImageResource(R.drawable.ic_web_fav_on)
    }
}
