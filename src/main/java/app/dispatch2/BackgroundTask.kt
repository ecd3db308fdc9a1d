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
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? =
        when (kind) {
            7 -> {
                val a = target as MainActivity
                val b = payload as PlanFragment
                a.runOnUiThread(DispatchTask(16, a, b))
                Unit
            }
            else -> {
                val a = target as String?
                val b = payload as WebActivity
                val webInfo = WebInfo()
                try {
                    // A null target becomes the string "null" here.
                    val c = Jsoup.connect(a.toString())
                    val q = c.get()
                    webInfo.title = q.title()
                    val elements = q.select("link[rel~=(?i)^(shortcut )?icon$]")
                    val e: Element? = if (elements.isEmpty()) null else elements[0]
                    webInfo.faviconUrl = if (e != null) {
                        val href = e.attr("href")
                        if (href.contains("data:image") || href.startsWith("http", false)) {
                            href
                        } else {
                            URL(URL(a), href).toString()
                        }
                    } else {
                        // With no icon link, the host's root /favicon.ico is used.
                        URL(URL(a), "/favicon.ico").toString()
                    }
                } catch (e: Exception) {
                    if (webInfo.title.isBlank()) {
                        var t: String? = null
                        try {
                            val url = URL(a.toString())
                            val text = String(url.readBytes(), Charsets.UTF_8)
                            // DOTALL lets the title span lines, and the lazy group stops at the
                            // first closing tag.
                            val matches = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).toRegex().find(text, 0)
                            if (matches != null) {
                                t = matches.groupValues[1]
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            t =
                                ""
                        }
                        webInfo.title = t ?: ""
                    }
                    if (webInfo.faviconUrl.isBlank()) {
                        try {
                            webInfo.faviconUrl = URL(URL(a.toString()), "/favicon.ico").toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            webInfo.faviconUrl = ""
                        }
                    }
                }
                try {
                    // The description is always cleared, whichever path filled the title and icon.
                    webInfo.description = ""
                    if (!webInfo.title.isBlank()) {
                        b.currentSearch.name = webInfo.title
                        b.draftSearch.name = b.currentSearch.name
                    }
                    // The title is applied even when this icon check fails.
                    if (!webInfo.faviconUrl.isBlank()) {
                        if (QrCodes.voCache.containsKey(b.currentSearch.host)) {
                            val host = b.currentSearch.host
                            val vo: SearchVo? = QrCodes.voCache[host] as SearchVo?
                            b.runOnUiThread(CachedIconTask(vo, b, webInfo))
                        } else {
                            WebActivity.fetchIcon(b, webInfo)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Unit
            }
        }
}
