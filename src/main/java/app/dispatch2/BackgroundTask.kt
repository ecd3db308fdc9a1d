/*
 * Runs one of two jobs picked by kind, and returns Unit either way. Kind 7 posts a DispatchTask
 * with code 16 for the given PlanFragment to the MainActivity's UI thread. Any other kind treats
 * target as a page address and payload as a WebActivity. It reads the page's title and icon
 * address into a WebInfo, with a plain download as fallback, copies the title into the activity's
 * current and draft searches, then loads the icon from the host cache or by a fetch.
 */
package app.dispatch2

import app.browser.CachedIconTask
import app.checkout.PlanFragment
import app.work.DispatchTask
import app.xboard.ui.WebInfo
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.QrCodes
import java.net.URL
import java.util.regex.Pattern
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class BackgroundTask(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : () -> Any? {
    /**
     * Both branches cast target and payload unchecked, so a wrong pairing with kind throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? =
        when (kind) {
            7 -> {
                val activity = target as MainActivity
                val fragment = payload as PlanFragment
                activity.runOnUiThread(DispatchTask(16, activity, fragment))
                Unit
            }
            else -> {
                val pageUrl = target as String?
                val webActivity = payload as WebActivity
                val webInfo = WebInfo()
                try {
                    val connection = Jsoup.connect(pageUrl.toString())
                    val document = connection.get()
                    webInfo.title = document.title()
                    // Matches a rel of "icon" or "shortcut icon" in any letter case; only the
                    // first match is used.
                    val elements = document.select("link[rel~=(?i)^(shortcut )?icon$]")
                    val iconLink: Element? = if (elements.isEmpty()) null else elements[0]
                    webInfo.faviconUrl = if (iconLink != null) {
                        val href = iconLink.attr("href")
                        if (href.contains("data:image") || href.startsWith("http", false)) {
                            href
                        } else {
                            URL(URL(pageUrl), href).toString()
                        }
                    } else {
                        URL(URL(pageUrl), "/favicon.ico").toString()
                    }
                } catch (e: Exception) {
                    // A title already set before a later failure is kept.
                    if (webInfo.title.isBlank()) {
                        var title: String? = null
                        try {
                            val url = URL(pageUrl.toString())
                            val text = String(url.readBytes(), Charsets.UTF_8)
                            // DOTALL lets the title span lines, and the lazy group stops at the
                            // first closing tag.
                            val matches = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).toRegex().find(text, 0)
                            if (matches != null) {
                                title = matches.groupValues[1]
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            title = ""
                        }
                        webInfo.title = title ?: ""
                    }
                    if (webInfo.faviconUrl.isBlank()) {
                        try {
                            // A null address turns into the text "null", which fails to parse and
                            // leaves the icon address empty.
                            webInfo.faviconUrl = URL(URL(pageUrl.toString()), "/favicon.ico").toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            webInfo.faviconUrl = ""
                        }
                    }
                }
                try {
                    webInfo.description = ""
                    // With a blank title, both search names stay unchanged.
                    if (!webInfo.title.isBlank()) {
                        webActivity.currentSearch.name = webInfo.title
                        webActivity.draftSearch.name = webActivity.currentSearch.name
                    }
                    if (!webInfo.faviconUrl.isBlank()) {
                        // The cache is keyed by the current search's host; on a hit,
                        // CachedIconTask runs on the UI thread instead of a new fetch.
                        if (QrCodes.voCache.containsKey(webActivity.currentSearch.host)) {
                            val host = webActivity.currentSearch.host
                            val vo: SearchVo? = QrCodes.voCache[host] as SearchVo?
                            webActivity.runOnUiThread(CachedIconTask(vo, webActivity, webInfo))
                        } else {
                            WebActivity.fetchIcon(webActivity, webInfo)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Unit
            }
        }
}
