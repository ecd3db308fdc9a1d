package app.xboard.ui

import android.widget.EditText
import android.widget.ImageView
import app.work.DispatchTask
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import org.jsoup.Jsoup
import java.net.URL

/**
 * Reads the typed address's page for its title, which fills the name field, and its icon, which
 * the dialog then fetches. Runs off the UI thread.
 */
class SearchLookupTask(
    private val vo: SearchVo,
    private val url: String,
    private val fragment: SearchFragment,
    private val activity: MainActivity,
    private val icon: ImageView,
    private val nameInput: EditText
) : () -> Unit {

    override fun invoke() {
        val info = WebInfo()
        try {
            val page = if (url.startsWith("http://") || url.startsWith("https://")) url else "https://$url"
            val doc = Jsoup.connect(page).get()
            info.title = doc.title()
            val link = doc.selectFirst("link[rel~=(?i)^(shortcut )?icon$]")
            // With no icon link, the host's root /favicon.ico is used.
            info.faviconUrl = link?.absUrl("href")?.takeIf { it.isNotBlank() }
                ?: URL(URL(page), "/favicon.ico").toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        activity.runOnUiThread(DispatchTask(10, nameInput, info))
        fragment.fetchIcon(info, vo, icon)
    }
}
