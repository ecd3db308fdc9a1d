package app.dispatch2

import J.I0_2
import J.M0_2
import J.N0_2
import J.x_2
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.SearchVoCache
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern
import tasks.UiTask
import app.util.J4_2
import app.util.X4_2
import webinfo.WebPageInfo

class BackgroundTask(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : J5.a_2 {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                val a = target as G.I
                val visitor = payload as x_2
                val elements = a.b
                val metadata = a.a
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var i = 0
                    while (true) {
                        var bits = metadata[i]
                        // skip groups in which no slot is in use
                        if (((bits.inv() shl 7) and bits and -0x7F7F7F7F7F7F7F80L) != -0x7F7F7F7F7F7F7F80L) {
                            // the last group may hold fewer than 8 slots
                            val count = 8 - ((i - lastIndex).inv() ushr 31)
                            // Below lastIndex the count expression gives 8. At i == lastIndex,
                            // (0).inv() is -1, its sign bit gives 1, and the count is 7.
                            for (b in 0 until count) {
                                // A control byte under 0x80 marks a slot in use; empty and deleted
                                // markers have the high bit set.
                                if ((bits and 0xFFL) < 0x80L) {
                                    // Slot b of group i maps to element index i * 8 + b, so group
                                    // 2, slot 3 is element 19.
                                    visitor.v(elements[(i shl 3) + b])
                                }
                                bits = bits shr 8
                            }
                            // A short group can only be the last one, so the scan ends here.
                            if (count != 8) {
                                break
                            }
                        }
                        if (i == lastIndex) {
                            break
                        }
                        i++
                    }
                }
                Unit
            }
            1 -> {
                val a = target as N0_2
                val reader = payload as K.F_2
                val stored = X4_2.a(a, null, a.t, null)
                val lineId = stored.lastOrNull()?.a
                val fetched = reader.c(lineId)
                // When a last stored id exists and the fetch is non-empty, the first fetched item
                // is swapped for a U.a_2 built from that id. The total size is stored plus
                // fetched.
                val onPage =
                    if (lineId != null && fetched.isNotEmpty()) {
                        listOf(U.a_2(null, lineId)) + fetched.drop(1)
                    } else {
                        fetched
                    }
                stored + onPage
            }
            2 -> {
                val a = target as R5.i_2
                val input = payload as CharSequence
                val rx = J4_2.a(a.h.matcher(input), 0, input)
                rx
            }
            3 -> {
                val a = target as U.b_2
                val key = payload
                val composer = a.h
                val c = composer.c
                var result: List<Any?> = emptyList()
                if (composer.A) {
                    val it = c.c()
                    var location: U.g_2? = null
                    try {
                        // find the first group whose node or slot holds the key
                        var i = 0
                        search@ while (i < c.i) {
                            if (it.j(i)) {
                                val found = it.l(i)
                                // Matching is by identity, either on the value itself or on the a
                                // field of an I0_2 wrapper.
                                if (found === key || (found as? I0_2)?.a === key) {
                                    location = U.g_2(i, null)
                                    break@search
                                }
                            }
                            val slots = it.b
                            val start = M0_2.c(slots, i)
                            val next = i + 1
                            // Each group takes five ints in slots, and entry next * 5 + 4 holds
                            // where the next group's slots start, so the count is that start minus
                            // this one. For example, a start of 10 and a next start of 14 give 4
                            // slots. The last group uses it.e as its end.
                            val count = (if (next < it.c) slots[next * 5 + 4] else it.e) - start
                            for (slot in 0 until count) {
                                val value = it.g(i, slot)
                                if (value === key || (value as? I0_2)?.a === key) {
                                    location = U.g_2(i, slot)
                                    break@search
                                }
                            }
                            i = next
                        }
                    } finally {
                        // Runs in finally, so it happens whether the search ends by break,
                        // exhaustion or exception.
                        it.c()
                    }
                    // With no match the result stays an empty list.
                    if (location != null) {
                        var group = location.a
                        var data: Any? = location.b
                        val collection: Collection<Any?>
                        if (!composer.A) {
                            collection = result
                        } else {
                            val parents = c.c()
                            try {
                                val collector: Q4.e_2 = U.h_2(parents)
                                var parent = parents.o(group)
                                var anchor = parents.a(group)
                                // walk up from the found group to the root
                                while (group >= 0) {
                                    parents.a.f(group)
                                    // The first entry is the matched slot index, or null when the
                                    // key was the group's node. Each level above adds the anchor
                                    // of the group just left.
                                    collector.d(null, data)
                                    if (parent >= 0) {
                                        val parentAnchor = parents.a(parent)
                                        val grandParent = parents.o(parent)
                                        data = anchor
                                        anchor = parentAnchor
                                        group = parent
                                        parent = grandParent
                                        continue
                                    }
                                    group = parent
                                    data = anchor
                                }
                                collection = collector.a as ArrayList<Any?>
                            } finally {
                                parents.c()
                            }
                        }
                        result = collection + result
                    }
                }
                result
            }
            4 -> {
                val a = target as j6.q_2
                val b = payload as j6.y
                try {
                    a.h.b(b)
                } catch (e: IOException) {
                    m6.e_2.a.j("Http2Connection.Listener failure for ${a.j_2}", 4, e)
                    // A failure while reporting the error is dropped so the task still returns.
                    try {
                        b.c(j6.b_2.PROTOCOL_ERROR, e)
                    } catch (_: IOException) {
                    }
                }
                Unit
            }
            5 -> {
                val a = target as j6.p_2
                val newSettings = payload as j6.C_2
                val ref = kotlin.jvm.internal.Ref.ObjectRef<j6.C_2>()
                val a2 = a.i
                var delta = 0L
                var streams: Array<j6.y>? = null
                // Both monitors stay held while the merged settings are built, the stream snapshot
                // is taken and the field is swapped. ref.element is then passed to a2.D.b under
                // a2.D.
                synchronized(a2.D) {
                    synchronized(a2) {
                        val old = a2.y
                        val next = j6.C_2()
                        // The new settings start as a copy of the current ones, then newSettings
                        // is laid over them.
                        next.b(old)
                        next.b(newSettings)
                        ref.element = next
                        // For example, a() going from 100 to 150 gives a delta of 50, which is
                        // later added to every stream's l.
                        delta = next.a().toLong() - old.a()
                        if (delta != 0L && a2.i_3.isNotEmpty()) {
                            streams = a2.i_3.values.toTypedArray()
                        }
                        a2.y = ref.element
                        // The listener callback is queued on a2.q as kind 6 and reads the merged
                        // settings through ref.
                        f6.c_2.c(a2.q, "${a2.j_2} onSettings", BackgroundTask(6, a2, ref))
                    }
                    try {
                        a2.D.b(ref.element)
                    } catch (e: IOException) {
                        val protocol = j6.b_2.PROTOCOL_ERROR
                        a2.b(protocol, protocol, e)
                    }
                }
                // Streams are adjusted after the connection locks are released, each under its own
                // monitor. Waiters are woken only when the delta grows l.
                streams?.forEach {
                    synchronized(it) {
                        it.l += delta
                        if (delta > 0L) it.notifyAll()
                    }
                }
                Unit
            }
            6 -> {
                val a = target as j6.q_2
                val settings = payload as kotlin.jvm.internal.Ref.ObjectRef<j6.C_2>
                a.h.a(a, settings.element)
                Unit
            }
            7 -> {
                val a = target as MainActivity
                val b = payload as o5.l_2
                a.runOnUiThread(UiTask(16, a, b))
                Unit
            }
            else -> {
                val a = target as String?
                val b = payload as WebActivity
                val webInfo = WebPageInfo()
                try {
                    // A null target becomes the string "null" here.
                    val c = D3.d_2.a(a.toString())
                    val q = c.a()
                    val head = q.T()
                    val titleEval = x6.h_2.t
                    val s =
                        u.b_2.g(
                            u3.j0_2.c(head, x6.l_2::class.java).filter(z6.f_2(titleEval, head, 1)).findFirst(),
                        ) as x6.l_2?
                    webInfo.title =
                        if (s != null) {
                            val builder = w6.l_2.b()
                            w6.l_2.a(s.P(), builder, false)
                            w6.l_2.k(builder).trim()
                        } else {
                            ""
                        }
                    v6.j.d("link[rel~=(?i)^(shortcut )?icon$]")
                    val elements = u3.t0_2.b(z6.w_2.E("link[rel~=(?i)^(shortcut )?icon$]"), q)
                    val e: x6.q_2? = if (elements.isEmpty()) null else elements[0]
                    webInfo.iconUrl = if (e != null) {
                        val href = e.d("href")
                        if (R5.k_2.o(href, "data:image") || R5.s_2.k(href, "http", false)) {
                            href
                        } else {
                            URL(URL(a), href).toString()
                        }
                    } else {
                        // With no icon link, the host's root /favicon.ico is used.
                        URL(URL(a), "/favicon.ico").toString()
                    }
                } catch (e: Exception) {
                    if (R5.k_2.v(webInfo.title)) {
                        var t: String? = null
                        try {
                            val url = URL(a.toString())
                            val text = String(u3.a0_2.b(url), R5.a_2.a)
                            // DOTALL lets the title span lines, and the lazy group stops at the
                            // first closing tag.
                            val matches = J4_2.a(Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(text), 0, text)
                            if (matches != null) {
                                t = matches.a()[1]
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            t =
                                ""
                        }
                        webInfo.title = t ?: ""
                    }
                    if (R5.k_2.v(webInfo.iconUrl)) {
                        try {
                            webInfo.iconUrl = URL(URL(a.toString()), "/favicon.ico").toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            webInfo.iconUrl = ""
                        }
                    }
                }
                try {
                    // The description is always cleared, whichever path filled the title and icon.
                    webInfo.description = ""
                    if (!R5.k_2.v(webInfo.title)) {
                        b.searchVo.setName(webInfo.title)
                        b.savedVo.setName(b.searchVo.getName())
                    }
                    // The title is applied even when this icon check fails.
                    if (!R5.k_2.v(webInfo.iconUrl)) {
                        if (SearchVoCache.byHost.containsKey(b.searchVo.getHost())) {
                            val host = b.searchVo.getHost()
                            val vo: SearchVo? = SearchVoCache.byHost[host]
                            b.runOnUiThread(androidx.fragment.app.j(vo, b, webInfo, 12))
                        } else {
                            WebActivity.applyWebInfo(b, webInfo)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Unit
            }
        }
}
