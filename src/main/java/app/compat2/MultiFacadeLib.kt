/*
 * One class serves many unrelated helpers: kind selects the behaviour, and the three untyped slots
 * context, target and extra hold that behaviour's state. Each secondary constructor sets kind and
 * fills the slots for one helper. Each method casts the slots to the types its helper expects, so
 * calling a method on an instance of another kind fails with a ClassCastException. The helpers
 * cover event storage in SQLite, sizing of an extended floating action button, and styled
 * attribute reading. They also cover RecyclerView child bookkeeping with hidden views, node lists
 * with a stack of current nodes, values keyed by R.j.b(), window layout updates, QR segment layout
 * and locale lists.
 */
package app.compat2

import L2.F0_2

import N1.x_2

import android.app.Activity
import android.content.ClipDescription
import android.content.ContentValues
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.LocaleList
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.compose.ui.platform.AndroidComposeView
import androidx.fragment.app.g0_2
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.V_2
import androidx.lifecycle.y
import androidx.recyclerview.widget.RecyclerView
import androidx.window.layout.C_2
import androidx.window.layout.u_2
import androidx.window.layout.v_2
import androidx.work.impl.WorkDatabase_Impl


import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton


import i.K_2

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock

import p.H_2

import q0.X_2
import q0.e0_2
import q0.t_2

import s6.s_2

import app.util.J6
import app.util.K5_2
import app.util.K7
import app.util.e8

class MultiFacadeLib(val kind: Int, bl: Boolean) : E0.c_2, S2.b_2, X2.b_2, U3.h_2, W2.e_2, s_2, o1.g_2, J.c_2, s4.c_2 {
    /**
     * The primary constructor leaves all three slots null; what each slot holds for a kind is set
     * by the constructors below.
     */
    var context: Any? = null
    var target: Any? = null
    var extra: Any? = null

    /**
     * Fills the three slots directly. apply kind 13 expects a store, an event list and a transport
     * context here. apply's default branch expects a store, a transport context and an event.
     */
    constructor(first: Any?, second: Any?, third: Any?, variant: Int) : this(variant, false) {
        context = first
        target = second
        extra = third
    }

    /**
     * Kind 16: target is a Handler made with no arguments, so it posts to the looper of the thread
     * that built this object. postLifecycleUpdate uses it.
     */
    constructor(lifecycleService: LifecycleService) : this(16, false) {
        context = y(lifecycleService)
        target = Handler()
    }

    constructor(database: WorkDatabase_Impl) : this(0, false) {
        context = database
        b_2(database, 4)
        target = h_2(database, 2)
        extra = h_2(database, 3)
    }

    constructor(parent: i_2) : this(19, false) {
        context = parent
        target = K7.a(parent.k as t6.d_2)
        extra = s6.m_2(parent.l as t6.c_2)
    }

    /**
     * Kind 2 starts three empty weak maps. Kind 8 starts an AtomicReference holding R.j.b, plus a
     * plain object that storeValue locks on. Kind 26 creates the three e1.f_2 holders read by
     * dispatchLifecycleState and hasPendingConstraints. Any other kind sets only extra, the object
     * that j() synchronizes on.
     */
    constructor(variant: Int) : this(variant, false) {
        when (variant) {
            2 -> {
                context = WeakHashMap<Any, Any>()
                target = WeakHashMap<Any, Any>()
                extra = WeakHashMap<Any, Any>()
            }
            8 -> {
                context = AtomicReference(R.j.b)
                target = Any()
            }
            26 -> {
                context = e1.f_2(19)
                target = e1.f_2(19)
                extra = e1.f_2(19)
            }
            else -> {
                extra = t3.v_2(2)
            }
        }
    }

    /**
     * Kind 3: context is the RecyclerView callback whose a is the RecyclerView. target is the
     * N1.c_2 that addView, detachViewAt and getChildPositionForIndex consult. extra is the list of
     * views currently hidden.
     */
    constructor(callback: x_2) : this(3, false) {
        context = callback
        target = N1.c_2()
        extra = ArrayList<Any>()
    }

    /**
     * Kind 15: context depends on the running SDK: a4.g_2 on 34 and later, a4.e_2 on 33, null
     * below 33. The cast to a4.b_2 requires the frame layout to implement it.
     */
    constructor(frameLayout: FrameLayout) : this(15, false) {
        val callbackHost = frameLayout as a4.b_2
        val sdkInt = Build.VERSION.SDK_INT
        context = if (sdkInt >= 34) a4.g_2() else if (sdkInt >= 33) a4.e_2() else null
        target = callbackHost as FrameLayout
        extra = frameLayout
    }

    /**
     * Kind 23, used by the styled attribute getters: context resolves resources and target is the
     * TypedArray. extra stays null until getFont needs a TypedValue.
     */
    constructor(context2: Context?, typedArray: TypedArray?) : this(23, false) {
        context = context2
        target = typedArray
    }

    constructor(context2: Context?, locationManager: LocationManager?) : this(21, false) {
        extra = K_2()
        context = context2
        target = locationManager
    }

    /**
     * Kind 9: context collects match-constraint widgets, and target is the one measure object that
     * every measureConstraintWidget call reuses. extra is the container laid out by
     * solveLinearSystem.
     */
    constructor(container: Q0.f_2) : this(9, false) {
        context = ArrayList<Any>()
        target = R0.b_2()
        extra = container
    }

    /**
     * Kind 27: context and extra both start at root. extra is the current node that e inserts into
     * and that i and k work on. target is the stack that f and q push and pop, and detachAllViews
     * resets extra to context.
     */
    constructor(root: t_2?) : this(27, false) {
        context = root
        target = ArrayList<Any>()
        extra = root
    }

    /**
     * Kind 17: the lock in target guards extra, the last layout info delivered to each activity.
     * The map's weak keys let activities that are no longer referenced drop out of it.
     */
    constructor(tracker: androidx.window.layout.t_2) : this(17, false) {
        context = tracker
        target = ReentrantLock()
        extra = WeakHashMap<Any, Any>()
    }

    /**
     * Kind 12: extra is the button. context gives a size when the configured dimension is -1, and
     * target when it is 0 or -2.
     */
    constructor(extendedFloatingActionButton: ExtendedFloatingActionButton, baseSize: c_2, fallbackSize: P4.c_2) : this(12, false) {
        extra = extendedFloatingActionButton
        context = baseSize
        target = fallbackSize
    }

    /**
     * Kind 18: builds the segment list in context from a chain of edges, then stores the chosen
     * version in target.
     */
    constructor(settings: G3.j, version: c5.b_2, lastEdge: d5.d_2?) : this(18, false) {
        extra = settings
        val segments = ArrayList<d5.e_2>()
        context = segments
        var edge = lastEdge
        var length = 0
        var containsEci = false
        val eci = c5.a_2.ECI
        // The chain is walked from its last edge back through e, so each new segment goes in at
        // index 0 and the finished list is in forward order. length adds up d over consecutive
        // edges until a segment is closed, then starts again from zero.
        while (edge != null) {
            val charsetIndex = edge.c
            length += edge.d
            val previous = edge.e
            val mode = edge.a
            // a charset switch needs its own ECI segment
            val needsEci = mode == c5.a_2.BYTE && previous == null && charsetIndex != 0 ||
                previous != null && charsetIndex != previous.c
            // needsEci is true for a first edge in BYTE mode whose charset index isn't 0. It is
            // also true for any edge whose charset index differs from the previous edge's.
            if (needsEci) {
                containsEci = true
            }
            // A segment closes at the chain's first edge, on a change of mode, or where an ECI is
            // needed. The ECI segment is added after it at index 0, so in the list it sits just
            // before the segment it applies to. Example: edges BYTE charset 0 then BYTE charset 3,
            // walked backwards, give [BYTE 0, ECI 3, BYTE 3].
            if (previous == null || previous.a != mode || needsEci) {
                segments.add(0, d5.e_2(this, mode, edge.b, charsetIndex, length))
                length = 0
            }
            if (needsEci) {
                segments.add(0, d5.e_2(this, eci, edge.b, edge.c, 0))
            }
            edge = previous
        }
        val level = settings.c
        // With settings.b set, a leading ECI for charset 0 is added when the list holds some ECI
        // but doesn't start with one. FNC1_FIRST_POSITION then goes right after a leading ECI, or
        // at the very front when there is none.
        if (settings.b) {
            val first = segments[0]
            if (first != null && first.a != eci && containsEci) {
                segments.add(0, d5.e_2(this, eci, 0, 0, 0))
            }
            segments.add(if (segments[0].a == eci) 1 else 0, d5.e_2(this, c5.a_2.FNC1_FIRST_POSITION, 0, 0, 0))
        }
        var versionNumber = version.a
        val min: Int
        val max: Int
        // Versions fall into the ranges 1 to 9, 10 to 26 and 27 to 40. The range used is the one
        // chosen through C.a_2.a for the group the given version is in, and the search below never
        // leaves it.
        when (C.a_2.a(if (versionNumber <= 9) 1 else if (versionNumber <= 26) 2 else 3)) {
            0 -> {
                max = 9
                min = 1
            }
            1 -> {
                max = 26
                min = 10
            }
            else -> {
                max = 40
                min = 27
            }
        }
        // The bit length is computed once, with the header sizes of the given version, and the
        // version then moves only inside its range. The first loop rises until d5.b_2.c accepts
        // the length at the level, stopping at the top of the range. The second loop then steps
        // down while the next lower version is still accepted. Example: starting at 5, with 7
        // accepted and 6 not, the result is 7.
        val length3: Int = computeEncodedLength(version)
        while (versionNumber < max && !d5.b_2.c(length3, c5.b_2.a(versionNumber), level)) {
            versionNumber++
        }
        while (versionNumber > min && d5.b_2.c(length3, c5.b_2.a(versionNumber - 1), level)) {
            versionNumber--
        }
        target = c5.b_2.a(versionNumber)
    }

    /**
     * Builds an r4.f_2 from the values of the s4.c_2 providers in context and target and the
     * Context reached through extra's i field twice.
     */
    override fun a(): Any {
        val store = (this.context as s4.c_2).a()
        val scheduler: r4.c_2 = (target as s4.c_2).a() as r4.c_2
        val appContext = ((extra as e1.f_2).i as e1.f_2).i as Context
        return r4.f_2(store as r4.k_2, scheduler, appContext)
    }

    /**
     * Kind 13 reads event rows from the cursor into the list in target and returns null. Any other
     * kind writes the event in extra for the transport context in target and returns its row id,
     * or -1.
     */
    override fun apply(o: Any?): Any? {
        when (kind) {
            13 -> {
                val store = context as W2.g_2
                val events = target as ArrayList<Any?>
                val transportContext = extra as Q2.b_2
                val cursor = o as Cursor
                // Columns by index: 0 is the event id, 1 the transport name (null throws), 2 and 3
                // go to builder l and m, 4 is the encoding name, 5 the inline payload, 6 an
                // optional int and 7 the inline flag.
                while (cursor.moveToNext()) {
                    val eventId = cursor.getLong(0)
                    val inline = cursor.getInt(7) != 0
                    val builder = F0_2(1, false)
                    builder.n = HashMap()
                    val transportName = cursor.getString(1) ?: throw NullPointerException("Null transportName")
                    builder.i = transportName
                    builder.l = cursor.getLong(2)
                    builder.m = cursor.getLong(3)
                    if (inline) {
                        val encodingName = cursor.getString(4)
                        // A null encoding name falls back to W2.g_2.l, on this branch and the
                        // next.
                        val encoding = if (encodingName == null) W2.g_2.l else N2.b_2(encodingName)
                        val blob = cursor.getBlob(5)
                        builder.k = Q2.f_2(encoding, blob)
                    } else {
                        val encodingName = cursor.getString(4)
                        val encoding = if (encodingName == null) W2.g_2.l else N2.b_2(encodingName)
                        val payloadCursor = store.b().query(
                            "event_payloads", arrayOf("bytes"), "event_id = ?",
                            arrayOf(eventId.toString()), null, null, "sequence_num"
                        )
                        // payloads too large for the events row are stored in ordered chunks
                        val bytes = try {
                            // The query orders chunks by sequence_num, and they are joined into
                            // one array in that order. Example: chunks of 3, 3 and 1 bytes give a
                            // 7-byte payload with the last chunk at offset 6. The payload cursor
                            // is closed even when reading fails.
                            val chunks = ArrayList<ByteArray>()
                            var totalLength = 0
                            while (payloadCursor.moveToNext()) {
                                val chunk = payloadCursor.getBlob(0)
                                chunks.add(chunk)
                                totalLength += chunk.size
                            }
                            val joined = ByteArray(totalLength)
                            var offset = 0
                            for (index in 0 until chunks.size) {
                                val chunk = chunks[index]
                                System.arraycopy(chunk, 0, joined, offset, chunk.size)
                                offset += chunk.size
                            }
                            joined
                        } finally {
                            payloadCursor.close()
                        }
                        builder.k = Q2.f_2(encoding, bytes)
                    }
                    // Column 6 is copied only when it isn't null; otherwise builder.j_2 keeps
                    // whatever the builder already had.
                    if (!cursor.isNull(6)) {
                        builder.j_2 = cursor.getInt(6)
                    }
                    val event = builder.d()
                    events.add(W2.b_2(eventId, transportContext, event))
                }
                return null
            }
            else -> {
                val store = context as W2.g_2
                val transportContext = target as Q2.b_2
                val event = extra as Q2.a_2
                val payload = event.c
                val database = o as SQLiteDatabase
                // The database size is page_size times page_count. At or above config.a nothing is
                // written and -1 is returned.
                val pageCount = store.b().compileStatement("PRAGMA page_count").simpleQueryForLong()
                val databaseSize = store.b().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount
                val config = store.k
                val result: Long
                if (databaseSize >= config.a) {
                    result = -1L
                } else {
                    // An existing transport context row is reused. Otherwise a new row is inserted
                    // with next_request_ms 0 and the extras Base64-encoded with flags 0, and its
                    // new row id is used.
                    val existingId: Long? = W2.g_2.d(database, transportContext)
                    val contextId: Long
                    if (existingId != null) {
                        contextId = existingId
                    } else {
                        val values = ContentValues()
                        values.put("backend_name", transportContext.a)
                        values.put("priority", Z2.a_2.a(transportContext.c))
                        values.put("next_request_ms", 0)
                        val extras = transportContext.b
                        if (extras != null) {
                            values.put("extras", Base64.encodeToString(extras, 0))
                        }
                        contextId = database.insert("transport_contexts", null, values)
                    }
                    val maxBlobSize = config.e
                    val bytes = payload.b
                    // Payloads of up to config.e bytes are stored in the events row. Larger ones
                    // leave an empty payload there and go to event_payloads in chunks of config.e
                    // bytes, numbered from 1.
                    val inline = bytes.size <= maxBlobSize
                    val values = ContentValues()
                    values.put("context_id", contextId)
                    values.put("transport_name", event.a)
                    values.put("timestamp_ms", event.d)
                    values.put("uptime_ms", event.e)
                    values.put("payload_encoding", payload.a.a)
                    values.put("code", event.b)
                    values.put("num_attempts", 0)
                    values.put("inline", inline)
                    values.put("payload", if (inline) bytes else ByteArray(0))
                    val insertedId = database.insert("events", null, values)
                    if (!inline) {
                        // Example: 2500 bytes with a limit of 1000 give ceil(2.5) = 3 chunks,
                        // covering bytes 0 to 999, 1000 to 1999 and 2000 to 2499.
                        val chunkCount = Math.ceil(bytes.size.toDouble() / maxBlobSize).toInt()
                        for (sequence in 1..chunkCount) {
                            val chunk = Arrays.copyOfRange(bytes, (sequence - 1) * maxBlobSize, Math.min(sequence * maxBlobSize, bytes.size))
                            val chunkValues = ContentValues()
                            chunkValues.put("event_id", insertedId)
                            chunkValues.put("sequence_num", sequence)
                            chunkValues.put("bytes", chunk)
                            database.insert("event_payloads", null, chunkValues)
                        }
                    }
                    // Each metadata entry becomes one event_metadata row; a key or value that
                    // isn't a String makes the cast throw.
                    for (entry in Collections.unmodifiableMap(event.f).entries) {
                        val metadataValues = ContentValues()
                        metadataValues.put("event_id", insertedId)
                        metadataValues.put("name", entry.key as String)
                        metadataValues.put("value", entry.value as String)
                        database.insert("event_metadata", null, metadataValues)
                    }
                    result = insertedId
                }
                return result
            }
        }
    }

    /**
     * Height for the button in extra: -1, the match_parent value, defers to context. Any other
     * nonzero value except -2, the wrap_content value, is used as it is. 0 and -2 take the
     * measured height of the button in target's i field.
     */
    override fun b(): Int {
        val height = (extra as ExtendedFloatingActionButton).h0
        if (height == -1) {
            return (context as c_2).b()
        }
        if (height != 0 && height != -2) {
            return height
        }
        return ((target as P4.c_2).i as ExtendedFloatingActionButton).measuredHeight
    }

    /**
     * Width follows the same rule as b(), except that 0 and -2 ask target's c() rather than
     * reading a measured size.
     */
    override fun c(): Int {
        val width = (extra as ExtendedFloatingActionButton).g0
        if (width == -1) {
            return (context as c_2).c()
        }
        if (width != 0 && width != -2) {
            return width
        }
        return (target as P4.c_2).c()
    }

    override fun d(): s6.t_2 = target as s6.n_2

    /**
     * Inserts the node into the current node in extra at index i2 through w().
     */
    override fun e(i2: Int, obj: Any?) {
        val node = obj as t_2
        (extra as t_2).w(i2, node)
    }

    /**
     * Logs the store request and passes a MultiFacade built from the store, the transport context,
     * the event and 14 to the store's k(). It then calls the uploader's a.a with the transport
     * context, 1 and false, and returns null.
     */
    override fun execute(): Any? {
        val uploader = this.context as U2.b_2
        val transportContext = this.target as Q2.b_2
        val event = this.extra as Q2.a_2
        val store = uploader.d as W2.g_2
        val priority = transportContext.c
        val transportName = event.a
        val backendName = transportContext.a
        Log.d(
            "TransportRuntime.".concat("SQLiteEventStore"),
            "Storing event with priority=$priority, name=$transportName for destination $backendName"
        )
        store.k(MultiFacade(store, transportContext, event, 14))
        uploader.a.a(transportContext, 1, false)
        return null
    }

    /**
     * Pushes the current node in extra onto the stack in target and makes obj current; q() undoes
     * this. Each f needs a later q, and q on an empty stack throws IndexOutOfBoundsException.
     */
    override fun f(obj: Any?) {
        (target as ArrayList<Any?>).add(extra)
        extra = obj
    }

    override fun g(): ClipDescription = target as ClipDescription

    /**
     * Kind 7 builds a Q2.j from new e3.g_2 and R4.a_2 instances and the values of three providers.
     * Kind 8 reads the value stored for R.j.b(). Any other kind builds a V2.d_2 from its three
     * providers.
     */
    override fun get(): Any? {
        when (kind) {
            7 -> {
                val eventClock = e3.g_2(7)
                val uptimeClock = R4.a_2(7)
                val scheduler = (context as G1.b_2).get() as U2.c_2
                val eventStore = (target as F0_2).get() as V2.g_2
                val workScheduler = (extra as i_2).get() as V2.h_2
                return Q2.j(eventClock, uptimeClock, scheduler, eventStore, workScheduler)
            }
            8 -> {
                // When R.j.b() equals R.m_2.a, the value is taken straight from extra. Otherwise
                // it is looked up in the map without locking, and a missing entry gives null.
                val threadId = R.j.b()
                val value: Any?
                if (threadId == R.m_2.a) {
                    value = extra
                } else {
                    val map = (context as AtomicReference<R.l_2>).get()
                    val index = map.a(threadId)
                    value = if (index >= 0) map.c[index] else null
                }
                return value
            }
            else -> {
                val context2 = (context as s5.a_2).get() as Context
                val eventStore = (target as s5.a_2).get() as W2.c_2
                val config = (extra as t3.v_2).get() as V2.b_2
                return V2.d_2(context2, eventStore, config)
            }
        }
    }

    override fun getPaddingEnd(): Int = (extra as ExtendedFloatingActionButton).a0

    override fun getPaddingStart(): Int = (extra as ExtendedFloatingActionButton).W

    override fun h(i2: Int, obj: Any?) {
    }

    /**
     * Moves i4 nodes of the root in extra from index i2 to index i3, one node per step. It
     * notifies after each removal and each insertion, then calls the root's I(), C() and z();
     * equal indices change nothing.
     */
    override fun i(i2: Int, i3: Int, i4: Int) {
        val root: t_2 = this.extra as t_2
        val children = root.p
        if (i2 == i3) {
            return
        }
        for (offset in 0 until i4) {
            // Moving back, the node at i2 + offset goes to i3 + offset. Moving forward, the node
            // at i2 is taken each time and put at i3 + i4 - 2. Example: [A,B,C,D,E] with i2 0, i3
            // 3 and i4 2 becomes [B,C,D,A,E], then [C,D,A,B,E].
            val fromIndex: Int = if (i2 > i3) i2 + offset else i2
            val toIndex: Int = if (i2 > i3) i3 + offset else i3 + i4 - 2
            val vector = children.i as L.e_2
            val onChanged = children.j_2 as C0.c_2
            val node = vector.j(fromIndex)
            onChanged.invoke()
            (children.i as L.e_2).a(toIndex, node as t_2)
            onChanged.invoke()
        }
        root.I()
        root.C()
        root.z()
    }

    /**
     * Returns the cached E0.b_2 list unless none is cached yet or LocaleList.getDefault() returned
     * a different object than last time. The check is by identity, so an equal but new list also
     * causes a rebuild. The lock on extra stops two callers from rebuilding at once.
     */
    override fun j(): E0.b_2 {
        val defaultLocaleList: LocaleList = LocaleList.getDefault()
        synchronized(extra as t3.v_2) {
            val current = target as E0.b_2?
            if (current == null || defaultLocaleList !== context as LocaleList?) {
                val size: Int = defaultLocaleList.size()
                val arrayList = ArrayList<E0.a_2>(size)
                for (index in 0 until size) {
                    arrayList.add(E0.a_2(defaultLocaleList.get(index)))
                }
                val localeList = E0.b_2(arrayList)
                context = defaultLocaleList
                target = localeList
                return localeList
            }
            return current
        }
    }

    /**
     * Removes i3 nodes starting at i2, from the highest index down, so the indices still to be
     * removed don't shift. G() is called on each node before it leaves the vector, and the change
     * callback runs after each removal. A negative count is passed to n0.a_2.a with a message.
     */
    override fun k(i2: Int, i3: Int) {
        val root: t_2 = this.extra as t_2
        val children = root.p
        if (i3 < 0) {
            n0.a_2.a("count ($i3) must be greater than 0")
        }
        for (position in i2 + i3 - 1 downTo i2) {
            root.G((children.i as L.e_2).h[position] as t_2)
            (children.i as L.e_2).j(position)
            (children.j_2 as C0.c_2).invoke()
        }
    }

    override fun l(): Any? {
        return null
    }

    override fun m(): Uri = context as Uri

    override fun n() {}

    override fun o(): Uri = extra as Uri

    override fun p(): s6.r_2 = extra as s6.m_2

    override fun q() {
        val stack = target as ArrayList<Any?>
        extra = stack.removeAt(stack.size - 1)
    }

    /**
     * A configured size of 0 becomes -2, wrap_content, in the returned params; every other value,
     * -1 included, passes through.
     */
    override fun r(): ViewGroup.LayoutParams {
        val extendedFloatingActionButton = extra as ExtendedFloatingActionButton
        val width = extendedFloatingActionButton.g0
        val i2: Int = if (width == 0) -2 else width
        val height = extendedFloatingActionButton.h0
        return ViewGroup.LayoutParams(i2, if (height != 0) height else -2)
    }

    /**
     * The locale is returned even when the tag parses to und; the log entry is the only sign of a
     * malformed tag.
     */
    override fun s(languageTag: String): Locale {
        val locale = Locale.forLanguageTag(languageTag)
        if (locale.toLanguageTag() == "und") {
            Log.e(
                "Locale",
                "The language tag " + languageTag +
                    " is not well-formed. Locale is resolved to Undetermined. Note that underscore '_' is not a valid subtag delimiter and must be replaced with '-'."
            )
        }
        return locale
    }

    /**
     * Kind 3 shows the N1.c_2 state and how many views are hidden. Kind 18 lists the segments
     * separated by commas; three segments, for example, give a,b,c.
     */
    override fun toString(): String {
        when (kind) {
            3 -> return (target as N1.c_2).toString() + ", hidden list:" + (extra as ArrayList<*>).size
            18 -> {
                val builder = StringBuilder()
                val segments = context as ArrayList<*>
                val size = segments.size
                var previous: d5.e_2? = null
                var index = 0
                while (index < size) {
                    val segment = segments[index] as d5.e_2
                    index++
                    if (previous != null) {
                        builder.append(",")
                    }
                    builder.append(segment.toString())
                    previous = segment
                }
                return builder.toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * A resource id in the attribute is resolved through K5_2.c with the context. When the
     * attribute has no id, or that lookup returns null, the TypedArray's own value is used.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val typedArray = target as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val list = K5_2.c(context as Context, resourceId)
                if (list != null) {
                    return list
                }
            }
        }
        return typedArray.getColorStateList(index)
    }

    /**
     * A nonzero resource id goes through J6.a; otherwise the TypedArray's own drawable is
     * returned.
     */
    fun getDrawable(index: Int): Drawable? {
        val typedArray = target as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                return J6.a(context as Context, resourceId)
            }
        }
        return typedArray.getDrawable(index)
    }

    /**
     * Unlike getDrawable, an attribute without a resource id gives null rather than the
     * TypedArray's value. The lookup runs under the lock of the shared p.q_2.a() manager.
     */
    fun getDrawableIfKnown(index: Int): Drawable? {
        if ((target as TypedArray).hasValue(index)) {
            val resourceId = (target as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val drawableManager = p.q_2.a()
                val context2 = context as Context
                val drawable: Drawable?
                synchronized(drawableManager) {
                    drawable = drawableManager.a.g(context2, resourceId, true)
                }
                return drawable
            }
        }
        return null
    }

    /**
     * The TypedValue in extra is created on first use and reused by later calls. A missing
     * resource id or a restricted context gives null.
     */
    fun getFont(index: Int, style: Int, fontCallback: H_2?): Typeface? {
        val resourceId = (target as TypedArray).getResourceId(index, 0)
        if (resourceId != 0) {
            if (extra == null) {
                extra = TypedValue()
            }
            val context2 = context as Context
            val typedValue = extra as TypedValue
            if (!context2.isRestricted) {
                return d1.l_2.b(context2, resourceId, typedValue, style, fontCallback, true, false)
            }
        }
        return null
    }

    /**
     * Once the TypedArray is recycled it must not be read again, so the getters above cannot be
     * used on this wrapper afterwards.
     */
    fun recycle() {
        (target as TypedArray).recycle()
    }

    /**
     * The container's d0 and e0 are cleared while P(width) and M(height) run, then put back, with
     * a negative value restored as 0. The layout in extra then gets pass in x0, and V() is called.
     */
    fun solveLinearSystem(container: Q0.f_2, pass: Int, width: Int, height: Int) {
        val minWidth = container.d0
        val minHeight = container.e0
        container.d0 = 0
        container.e0 = 0
        container.P(width)
        container.M(height)
        if (minWidth < 0) {
            container.d0 = 0
        } else {
            container.d0 = minWidth
        }
        if (minHeight < 0) {
            container.e0 = 0
        } else {
            container.e0 = minHeight
        }
        val layout = extra as Q0.f_2
        layout.x0 = pass
        layout.V()
    }

    /**
     * Fills the shared measure in target with the widget's two behaviours, its current sizes and
     * i2, calls the measurer, and copies the measured values back to the widget. The returned flag
     * is cleared before the call, so only the measurer can set it, and j is reset to 0 afterwards.
     */
    fun measureConstraintWidget(i2: Int, widget: Q0.e_2, measurer: R0.c_2): Boolean {
        val measure = target as R0.b_2
        val behaviours = widget.U
        val matchConstraintDefault = widget.t
        measure.a = behaviours[0]
        measure.b = behaviours[1]
        measure.c = widget.r()
        measure.d = widget.l()
        measure.i = false
        measure.j = i2
        val matchConstraint = Q0.d_2.MATCH_CONSTRAINT
        val horizontalMatch = measure.a == matchConstraint
        val verticalMatch = measure.b == matchConstraint
        val horizontalUsesRatio = horizontalMatch && widget.Y > 0.0f
        val verticalUsesRatio = verticalMatch && widget.Y > 0.0f
        val fixed = Q0.d_2.FIXED
        // A MATCH_CONSTRAINT side is measured as FIXED when the widget's Y is above 0 and its
        // default on that side is 4.
        if (horizontalUsesRatio && matchConstraintDefault[0] == 4) {
            measure.a = fixed
        }
        if (verticalUsesRatio && matchConstraintDefault[1] == 4) {
            measure.b = fixed
        }
        (measurer as androidx.constraintlayout.widget.b_2).b(widget, measure)
        widget.P(measure.e)
        widget.M(measure.f)
        widget.E = measure.h
        widget.J(measure.g)
        measure.j = 0
        return measure.i
    }

    /**
     * The view goes into the RecyclerView at the raw position for index, or at the end when index
     * is negative. The N1.c_2 records the same position with the hidden flag, and a hidden view is
     * added to the hidden list before it is added to the RecyclerView.
     */
    fun addView(view: View, index: Int, hidden: Boolean) {
        val recyclerView = (context as x_2).a
        val childPositionForIndex: Int = if (index < 0) recyclerView.childCount else getChildPositionForIndex(index)
        (target as N1.c_2).e(childPositionForIndex, hidden)
        if (hidden) {
            hideViewForAccessibility(view)
        }
        recyclerView.addView(view, childPositionForIndex)
        RecyclerView.J(view)
        val listeners = recyclerView.I_2
        if (listeners != null) {
            // When I_2 holds listeners, each pass requires the view's params to be -1,
            // match_parent, in both dimensions and throws otherwise. A single listener is enough
            // to trigger the check.
            for (position in listeners.size - 1 downTo 0) {
                recyclerView.I_2[position] as m2.g_2
                val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                if (layoutParams.width != -1 || layoutParams.height != -1) {
                    throw IllegalStateException("Pages must fill the whole ViewPager2 (use match_parent)")
                }
            }
        }
    }

    fun attachViewAt(view: View?, index: Int, layoutParams: ViewGroup.LayoutParams?, hidden: Boolean) {
        val recyclerView = (context as x_2).a
        val childPositionForIndex: Int = if (index < 0) recyclerView.childCount else getChildPositionForIndex(index)
        (target as N1.c_2).e(childPositionForIndex, hidden)
        if (hidden) {
            hideViewForAccessibility(view)
        }
        // The holder must already be detached. Bit 256 is then cleared from its flags, since -257
        // has every bit set except that one; example: flags 0x104 become 0x004.
        val holder = RecyclerView.J(view)
        if (holder != null) {
            if (holder.j() || holder.o()) {
                holder.j = holder.j and -257
            } else {
                throw IllegalArgumentException("Called attach on a child which is not detached: " + holder + recyclerView.z())
            }
        }
        RecyclerView.a(recyclerView, view, childPositionForIndex, layoutParams)
    }

    /**
     * Rebuilds the list in context with every widget whose horizontal or vertical behaviour is
     * MATCH_CONSTRAINT, then sets the container's w0.b.
     */
    fun collectMatchConstraints(container: Q0.f_2?) {
        val list = context as ArrayList<Any>
        list.clear()
        val size: Int = container!!.u0.size
        for (index in 0 until size) {
            val widget = container.u0[index] as Q0.e_2
            val behaviours = widget.U
            val horizontal = behaviours[0]
            val matchConstraint = Q0.d_2.MATCH_CONSTRAINT
            if (horizontal == matchConstraint || behaviours[1] == matchConstraint) {
                list.add(widget)
            }
        }
        container.w0.b = true
    }

    /**
     * Adds up, over the segments in context, the bits each one takes: the header bits from
     * mode.a(version) plus 4, then the data bits chosen by ordinal.
     */
    fun computeEncodedLength(version: c5.b_2): Int {
        var total = 0
        for (segment in (this.context as ArrayList<d5.e_2>)) {
            val characterLength: Int = segment.d
            val mode = segment.a
            val headerBits = mode.a(version)
            var bits: Int = headerBits + 4
            // Ordinal 1 packs three characters into 10 bits, with 4 bits for one left over and 7
            // for two; example: 8 characters give 2 × 10 + 7 = 27 data bits. Ordinal 2 packs two
            // characters into 11 bits, plus 6 for an odd one. Ordinal 4 takes 8 bits per unit of
            // segment.a(), and ordinal 6 takes 13 bits per character. Ordinal 5 uses 12 bits after
            // the header instead of 4, and other ordinals add no data bits.
            when (mode.ordinal) {
                1 -> {
                    val withDigits: Int = characterLength / 3 * 10 + bits
                    bits = if (characterLength % 3 == 1) withDigits + 4 else if (characterLength % 3 == 2) withDigits + 7 else withDigits
                }
                2 -> {
                    val withPairs: Int = bits + characterLength / 2 * 11
                    bits = if (characterLength % 2 == 1) withPairs + 6 else withPairs
                }
                4 -> {
                    bits += segment.a() * 8
                }
                5 -> {
                    bits = headerBits + 12
                }
                6 -> {
                    bits += characterLength * 13
                }
            }
            total += bits
        }
        return total
    }

    /**
     * Throws unless the encoding is in the supported set in context. The encoder gets the
     * transport context in target and the Q2.j in extra.
     */
    fun createEncoder(encoding: N2.b_2, transformer: e8): Q2.i_2 {
        val supported = this.context as Set<*>
        if (!supported.contains(encoding)) {
            throw IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, supported))
        }
        return Q2.i_2(target as Q2.b_2, encoding, transformer, extra as Q2.j)
    }

    /**
     * Empties the node stack and makes the root in context current again. It then calls G() on
     * every child from the last one down, clears the vector and notifies once.
     */
    fun detachAllViews() {
        (this.target as ArrayList<*>).clear()
        extra = context
        val root: t_2 = this.context as t_2
        val children = root.p
        val vector = children.i as L.e_2
        for (position in vector.j_2 - 1 downTo 0) {
            root.G(vector.h[position] as t_2)
        }
        vector.g()
        (children.j_2 as C0.c_2).invoke()
    }

    /**
     * The N1.c_2's g() runs for the raw position first. A holder that is already detached throws;
     * otherwise bit 256 is set before RecyclerView.c is called with that position.
     */
    fun detachViewAt(index: Int) {
        val childPositionForIndex: Int = getChildPositionForIndex(index)
        (target as N1.c_2).g(childPositionForIndex)
        val recyclerView = (context as x_2).a
        val childAt = recyclerView.getChildAt(childPositionForIndex)
        if (childAt != null) {
            val holder = RecyclerView.J(childAt)
            if (holder != null) {
                if (holder.j() && !holder.o()) {
                    throw IllegalArgumentException("called detach on an already detached child $holder" + recyclerView.z())
                }
                holder.a(256)
            }
        }
        RecyclerView.c(recyclerView, childPositionForIndex)
    }

    /**
     * Ordinal 0 passes the node to q() of context and extra, and ordinal 1 to q() of target and
     * extra. Ordinals 2 and 3 use extra when node.n is set; otherwise 2 uses context and 3 uses
     * target. Any other ordinal throws T5.q_2.
     */
    fun dispatchLifecycleState(node: t_2, state: q0.i_2) {
        val obj = context as e1.f_2
        val obj2 = target as e1.f_2
        val obj3 = extra as e1.f_2
        when (state.ordinal) {
            0 -> {
                obj.q(node)
                obj3.q(node)
            }
            1 -> {
                obj2.q(node)
                obj3.q(node)
            }
            2 -> {
                if (node.n != null) {
                    obj3.q(node)
                } else {
                    obj.q(node)
                }
            }
            3 -> {
                if (node.n != null) {
                    obj3.q(node)
                } else {
                    obj2.q(node)
                }
            }
            else -> throw T5.q_2()
        }
    }

    fun getChildCount(): Int = (context as x_2).a.childCount

    fun getChildViewAt(index: Int): View? = (context as x_2).a.getChildAt(index)

    /**
     * Maps an index among the children to a raw child position. Starting at index, the position
     * steps forward by the shortfall until position minus bucket.b(position) equals index, then
     * moves past positions for which bucket.d is true. Example: index 2 with b(2) = 1 steps to 3;
     * b(3) = 1 gives 3 - 1 = 2, so 3 is returned unless d(3) holds. A negative index, or a walk
     * that passes the child count, gives -1.
     */
    fun getChildPositionForIndex(index: Int): Int {
        val bucket = target as N1.c_2
        if (index < 0) {
            return -1
        }
        val childCount: Int = (context as x_2).a.childCount
        var position = index
        while (position < childCount) {
            val remaining: Int = index - (position - bucket.b(position))
            if (remaining == 0) {
                while (bucket.d(position)) {
                    position++
                }
                return position
            }
            position += remaining
        }
        return -1
    }

    fun getViewAtPosition(index: Int): View? {
        val childPositionForIndex = getChildPositionForIndex(index)
        return (context as x_2).a.getChildAt(childPositionForIndex)
    }

    /**
     * The raw child count minus the number of views in the hidden list.
     */
    fun getVisibleChildCount(): Int = (context as x_2).a.childCount - (extra as ArrayList<*>).size

    /**
     * True when any of the three e0_2 collections behind context, target and extra holds an entry.
     */
    fun hasPendingConstraints(): Boolean {
        return !(((context as e1.f_2).i as e0_2).isEmpty() &&
            ((extra as e1.f_2).i as e0_2).isEmpty() &&
            ((target as e1.f_2).i as e0_2).isEmpty())
    }

    /**
     * The holder's p keeps the importance to restore later: q when q isn't -1, otherwise the
     * view's current value. When recyclerView.M() is true, the change is deferred by storing 4 in
     * q and adding the holder to A0. Otherwise the view gets 4, View's no-hide-descendants value,
     * at once.
     */
    fun hideViewForAccessibility(view: View?) {
        (extra as ArrayList<Any?>).add(view)
        val callback = context as x_2
        val holder = RecyclerView.J(view)
        if (holder != null) {
            val itemView: View = holder.a
            val recyclerView: RecyclerView = callback.a
            val pendingImportance = holder.q
            if (pendingImportance != -1) {
                holder.p = pendingImportance
            } else {
                holder.p = itemView.importantForAccessibility
            }
            if (recyclerView.M()) {
                holder.q = 4
                recyclerView.A0.add(holder)
                return
            }
            itemView.importantForAccessibility = 4
        }
    }

    /**
     * The previous V_2 is run before a new one is built from context and the event. The new one is
     * kept in extra and posted to the front of the Handler's queue, ahead of messages already
     * waiting.
     */
    fun postLifecycleUpdate(event: androidx.lifecycle.n_2) {
        val v: V_2? = extra as V_2?
        v?.run()
        val obj = V_2(context as y, event)
        extra = obj
        (this.target as Handler).postAtFrontOfQueue(obj)
    }

    /**
     * Does nothing while the node in context has no owner.
     */
    fun requestComposeLayout() {
        val owner: X_2? = (context as t_2).t
        if (owner != null) {
            (owner as AndroidComposeView).u()
        }
    }

    /**
     * Only a view found in the hidden list is restored. Its saved importance in p goes back to the
     * view directly, or into q with the holder added to A0 when recyclerView.M() is true; p is
     * then reset to 0.
     */
    fun showViewForAccessibility(view: View?) {
        if ((extra as ArrayList<Any?>).remove(view)) {
            val callback = context as x_2
            val holder = RecyclerView.J(view)
            if (holder != null) {
                val recyclerView: RecyclerView = callback.a
                val importance = holder.p
                if (recyclerView.M()) {
                    holder.q = importance
                    recyclerView.A0.add(holder)
                } else {
                    holder.a.importantForAccessibility = importance
                }
                holder.p = 0
            }
        }
    }

    /**
     * When R.j.b() equals R.m_2.a, the value goes straight into extra without locking. Otherwise,
     * under the lock in target, an existing entry is overwritten in place. A new key sets the
     * AtomicReference to the map that map.b returns.
     */
    fun storeValue(obj: Any?) {
        val threadId = R.j.b()
        if (threadId == R.m_2.a) {
            extra = obj
            return
        }
        synchronized(target!!) {
            val map = (context as AtomicReference<R.l_2>).get()
            val index: Int = map.a(threadId)
            if (index >= 0) {
                map.c[index] = obj
                return
            }
            (context as AtomicReference<R.l_2>).set(map.b(threadId, obj))
        }
    }

    /**
     * Under the lock, a layout equal to the one last stored for the activity ends the call without
     * any callback; otherwise the new layout is stored. The callbacks run after the lock is
     * released: each one registered for this activity gets the layout in c and through b.accept.
     */
    fun updateWindowLayout(activity: Activity, windowLayoutInfo: C_2) {
        val weakHashMap = extra as WeakHashMap<Activity, C_2>
        val reentrantLock = target as ReentrantLock
        reentrantLock.lock()
        try {
            if (windowLayoutInfo == weakHashMap[activity]) {
                return
            }
            weakHashMap.put(activity, windowLayoutInfo)
        } finally {
            reentrantLock.unlock()
        }
        val callbacks = ((context as androidx.window.layout.t_2).b as v_2).b as CopyOnWriteArrayList<u_2>
        for (next in callbacks) {
            if (next.a != activity) {
                continue
            }
            next.c = windowLayoutInfo
            next.b.accept(windowLayoutInfo)
        }
    }

    /**
     * The factories wrap a TypedArray obtained from the context, and the caller must recycle it
     * when done.
     */
    companion object {
        @JvmStatic
        var sharedInstance: MultiFacade? = null

        @JvmStatic
        fun obtainStyledAttributes(context: Context, attributeSet: AttributeSet?, attrs: IntArray): MultiFacade {
            return MultiFacade(context, context.obtainStyledAttributes(attributeSet, attrs))
        }

        @JvmStatic
        fun obtainStyledAttributesWithDefault(context: Context, attributeSet: AttributeSet?, attrs: IntArray, defStyleAttr: Int): MultiFacade {
            return MultiFacade(context, context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, 0))
        }
    }
}
