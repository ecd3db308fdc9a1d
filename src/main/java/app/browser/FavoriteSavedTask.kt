package app.browser

import android.widget.ImageView
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.SearchVo

/** Runs on the UI thread once a favourite is saved: the favourite button shows the page as a favourite. */
class FavoriteSavedTask(val activity: WebActivity, val icon: ImageView, val vo: SearchVo) : Runnable {
    override fun run() {
        icon.setImageResource(R.drawable.ic_web_fav_on)
    }
}
