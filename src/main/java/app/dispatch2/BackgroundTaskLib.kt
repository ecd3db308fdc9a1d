/*
 * Runs one of seven small jobs chosen by kind. Each job casts target and payload to the types it
 * needs, so a kind paired with other types fails with ClassCastException. Kind 0 visits the in-use
 * slots of a packed metadata-and-elements table, and kind 1 joins stored rows with a fetched page.
 * Kinds 2 and 3 run a pattern over text and search a slot table for a key. Kinds 4 to 6 handle
 * connection listener and settings events; kind 5 queues a kind 6 task and passes it the merged
 * settings through a shared reference.
 */
package app.dispatch2

import J.I0_2
import J.M0_2
import J.N0_2
import J.x_2
import java.io.IOException
import java.util.regex.Pattern
import app.util.X4_2

class BackgroundTaskLib(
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
                // The loop scans metadata words 0 through size - 2 and never reads the final word.
                // With fewer than two words, nothing is visited.
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var i = 0
                    while (true) {
                        var bits = metadata[i]
                        // skip groups in which no slot is in use
                        if (((bits.inv() shl 7) and bits and -0x7F7F7F7F7F7F7F80L) != -0x7F7F7F7F7F7F7F80L) {
                            // the last group may hold fewer than 8 slots
                            val count = 8 - ((i - lastIndex).inv() ushr 31)
                            for (b in 0 until count) {
                                // Each byte of bits describes one slot, and a low byte below 0x80
                                // marks the slot as in use. The shift by 8 after each slot brings
                                // the next slot's byte down. The element index is group times
                                // eight plus slot, so slot 3 of group 2 reads elements[19].
                                if ((bits and 0xFFL) < 0x80L) {
                                    visitor.v(elements[(i shl 3) + b])
                                }
                                bits = bits shr 8
                            }
                            // Only the last group can be short, so the scan ends there.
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
                // stored comes first in the result. The a field of its last entry is the line id
                // passed to the reader; that id is null when stored is empty.
                val stored = X4_2.a(a, null, a.t, null)
                val lineId = stored.lastOrNull()?.a
                val fetched = reader.c(lineId)
                // When a line id was used and the page is not empty, the page's first entry is
                // replaced by a fresh U.a_2 built from that id. For example, stored [s1, s2] with
                // s2.a = 7 and fetched [f1, f2, f3] gives [s1, s2, U.a_2(null, 7), f2, f3]. With
                // no id, or an empty page, the page is appended unchanged.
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
                // The matcher comes from the pattern held in h, runs over the whole input, and is
                // handed to J4_2.a with start 0.
                val rx = J4_2.a(a.h.matcher(input), 0, input)
                rx
            }
            3 -> {
                val a = target as U.b_2
                val key = payload
                val composer = a.h
                val c = composer.c
                var result: List<Any?> = emptyList()
                // When composer.A is false, nothing is searched and the empty list is returned.
                if (composer.A) {
                    val it = c.c()
                    var location: U.g_2? = null
                    try {
                        // find the first group whose node or slot holds the key
                        var i = 0
                        // Groups are scanned in index order; within a group its node is checked
                        // first, then its slots. Matches use identity, either on the value itself
                        // or on the a field of an I0_2 wrapper, so an equal but distinct object is
                        // not found.
                        search@ while (i < c.i) {
                            if (it.j(i)) {
                                val found = it.l(i)
                                if (found === key || (found as? I0_2)?.a === key) {
                                    location = U.g_2(i, null)
                                    break@search
                                }
                            }
                            val slots = it.b
                            val start = M0_2.c(slots, i)
                            val next = i + 1
                            // A group's slots run from its own start to the next group's start,
                            // which is read at next * 5 + 4. For the final group they run to e
                            // instead. A group with no slots gives a count of 0.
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
                        // This runs in finally, so it happens whether the search finds a match,
                        // finds none, or throws.
                        it.c()
                    }
                    if (location != null) {
                        // location holds the group and the slot index. The slot is null when the
                        // match was the group's node.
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
                        // The collected path goes first. result was still empty, so the result is
                        // the path alone.
                        result = collection + result
                    }
                }
                result
            }
            4 -> {
                val a = target as j6.q_2
                val b = payload as j6.y
                try {
                    // A listener failure is logged, and then the stream is closed with
                    // PROTOCOL_ERROR. A second IOException from that close is dropped, so the task
                    // still returns Unit.
                    a.h.b(b)
                } catch (e: IOException) {
                    m6.e_2.a.j("Http2Connection.Listener failure for ${a.j_2}", 4, e)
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
                // Locks are taken on D first and then on the connection. Under both, the merged
                // settings are built and swapped in, and the kind 6 callback is queued. They are
                // written out while D is still held.
                synchronized(a2.D) {
                    synchronized(a2) {
                        val old = a2.y
                        // next starts as a copy of the old settings and then takes newSettings on
                        // top. delta compares a() of the merged set with a() of the old one; for
                        // example, 100 before and 300 after gives a delta of 200.
                        val next = j6.C_2()
                        next.b(old)
                        next.b(newSettings)
                        ref.element = next
                        delta = next.a().toLong() - old.a()
                        // Streams are copied out only when delta is not zero, so unchanged
                        // settings skip the adjustment loop below.
                        if (delta != 0L && a2.i_3.isNotEmpty()) {
                            streams = a2.i_3.values.toTypedArray()
                        }
                        a2.y = ref.element
                        // ref.element is set before this task is queued, so kind 6 reads the
                        // merged settings.
                        f6.c_2.c(a2.q, "${a2.j_2} onSettings", BackgroundTask(6, a2, ref))
                    }
                    try {
                        a2.D.b(ref.element)
                    } catch (e: IOException) {
                        val protocol = j6.b_2.PROTOCOL_ERROR
                        // A failed write closes the connection, with PROTOCOL_ERROR passed as both
                        // codes.
                        a2.b(protocol, protocol, e)
                    }
                }
                // Each copied stream has delta added to its l field under the stream's own
                // monitor, after the connection locks are released. Only a positive delta wakes
                // threads waiting on that stream.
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
                // Passes the connection and the merged settings from the shared reference to h's
                // a.
                a.h.a(a, settings.element)
                Unit
            }
        }
}
