package app.xboard.ui

import android.view.KeyEvent
import android.widget.TextView
import chat.ClickHandler
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.ui.search.WebActivity

/** The keyboard's action key: 0 searches, 1 sends the chat message, 2 opens the typed address. */
class EditorActionHandler(private val kind: Int, private val target: Any) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // A hardware Enter reports both down and up; act on the down only.
        if (event != null && event.action != KeyEvent.ACTION_DOWN) {
            return true
        }
        when (kind) {
            0 -> (target as SearchFragment).searchAction()
            1 -> ClickHandler(target as MyKefu, 3).onClick(v)
            else -> {
                var url = v.text.toString().trim()
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://$url"
                }
                (target as WebActivity).webView.loadUrl(url)
            }
        }
        return true
    }
}
