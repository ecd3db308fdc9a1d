/*
 * Wraps one of many unrelated objects in two untyped slots, first and second, whose meaning is
 * fixed by kind; each constructor picks a kind and fills the slots, and each method casts them to
 * the types its use expects, so calling a method meant for another kind throws ClassCastException.
 * The text methods keep short text as a String in first and move it into a builder obtained from
 * w6.l_2.b(), held in second, once a second piece arrives. takeString and resetBuilder end that
 * builder's use. normalizeUrl rebuilds the URL in first from its parts and the query builder in
 * second, using the companion's encoding helpers.
 */
package app.compat2

import android.content.Context
import android.database.Cursor
import android.graphics.Matrix
import android.os.Looper
import android.util.SparseIntArray
import android.view.Choreographer
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.g0_2
import androidx.room.B_2
import androidx.room.E_2
import androidx.room.O_2
import androidx.room.RoomDatabase
import androidx.work.impl.WorkDatabase
import app.work.Patterns
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.web.JsonUtil
import i.C_2
import app.compat.G_2
import app.compat.S_2
import app.compat.W_2
import r0.P_2
import app.util.o5_2
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.IDN
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.channels.FileChannel
import java.util.concurrent.locks.ReentrantLock

/**
 * Generic holder with minimal, context-specific purpose.
 * What [first] and [second] hold depends on [kind].
 */
class TaggedHolderLib(
    @JvmField val kind: Int,
    @JvmField var first: Any?,
    @JvmField var second: Any?
) : S2.b_2, Y1.b_2, n.a_2, P_2, z3.b_2 {
    /**
     * The second argument fills second and the third fills first, the reverse of the primary
     * constructor's order; dummy only makes this signature distinct.
     */
    constructor(kind: Int, _second: Any?, _first: Any?, dummy: Boolean) : this(
        kind,
        _first,
        _second
    )

    /**
     * Leaves both slots null; dummy only separates this overload from constructor(kind), which
     * fills the slots.
     */
    constructor(kind: Int, dummy: Boolean) : this(kind, null, null)

    /**
     * Kind 5 keeps source in second and leaves first null, so toString prints "[ ] null" until
     * first is set.
     */
    constructor(source: O0.e_2?) : this(5, null, source)

    /**
     * Kind 3 requires lower.a <= upper.a; equal bounds are accepted, and a larger lower bound
     * throws IllegalArgumentException before the holder can be used.
     */
    constructor(lower: J3.i_2, upper: J3.i_2) : this(3, lower, upper) {
        if (!(lower.a <= upper.a)) {
            throw IllegalArgumentException()
        }
    }

    /**
     * Kind 11; setDuration, getDuration, the cache-entry accessors and both callback setters all
     * read or write fields of second.h.
     */
    constructor(drawScope: d0.b_2?) : this(11, null, drawScope)

    /**
     * Kind 0 keeps the database in first and a WorkDatabaseHelper over it in second;
     * loadLongPreference and insertPreference need both.
     */
    constructor(db: WorkDatabase) : this(0, db, WorkDatabaseHelper(db))

    /**
     * Kind 22: first is the scratch array that mapViewMatrix overwrites at every step, and second
     * is a two-int buffer for getLocationInWindow, so the holder must not be shared by concurrent
     * mapping calls.
     */
    constructor(matrix: FloatArray) : this(22, matrix, IntArray(2) { 0 })

    /**
     * Kind 10 keeps the wrapped Y1.b_2 in first, which d opens databases through, and helper in
     * second.
     */
    constructor(helper: B_2?, actual: Y1.b_2) : this(10, actual, helper)

    /**
     * Kind 24; when the URL has a query it is copied into a builder in second, and a URL without
     * one leaves second null so normalizeUrl adds no '?'.
     */
    constructor(url: URL) : this(24, url, null) {
        url.query?.let { this.second = w6.l_2.b().append(it) }
    }

    /**
     * Kind 12 stores target in first and name in second; extra is accepted but not kept.
     */
    constructor(name: String?, target: j3.b_2?, extra: t3.v_2?) : this(12, target, name)

    /**
     * Fills the slots according to kind: 25 and 4 get their own pairs, and every other kind, 26
     * included, gets t3.v_2(2) and G.u_2(16).
     */
    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            25 -> {
                // Choreographer.getInstance and Looper.myLooper both refer to the calling thread;
                // myLooper is null on a thread that has no Looper.
                this.first = Choreographer.getInstance();
                this.second = Looper.myLooper()
            }

            4 -> {
                this.first = SparseIntArray()
                this.second = SparseIntArray()
            }

            else -> {
                this.first = t3.v_2(2)
                this.second = G.u_2(16);
            }
        }
    }

    /**
     * Kind 15: an empty list that addParam fills with "key=value" strings, plus the object whose
     * simple class name toString prints before them.
     */
    constructor(source: Any?) : this(15, ArrayList<String>(), source)

    /**
     * Removes key from holder.e while holding holder.f's monitor, so the removal cannot interleave
     * with other code that synchronizes on that same object.
     */
    override fun e(source: z3.f_2?) {
        val holder = this.first as s4.n_2;
        val key = this.second as z3.g_2
        synchronized(holder.f) {
            holder.e.remove(key)
        }
    }

    override fun a(mode: n.b_2?, menu: Menu?): Boolean {
        return (first as n.a_2).a(mode, menu);
    }

    /**
     * Calls G_2.c on scope.H before handing the call to the wrapped callback in first.
     */
    override fun g(mode: n.b_2?, menu: Menu?): Boolean {
        val scope = (second as C_2);
        G_2.c(scope.H);
        return (first as n.a_2).g(mode, menu)
    }

    /**
     * Forwards the finish to the wrapped callback first, then uses the session in second to undo
     * its own state.
     */
    override fun f(mode: n.b_2?) {
        val callback = (first as n.a_2);
        callback.f(mode)
        val session = (second as C_2);
        // The runnable E is removed only when D is set.
        if (session.D != null) {
            session.s.decorView
                .removeCallbacks(session.E)
        }
        // The handle stored in F is replaced: b() is called on the old one before a new one from
        // S_2.a(session.C) is stored, so two such handles never run side by side.
        if (session.C != null) {
            val previous: W_2? = session.F
            previous?.b()
            val fadeAnimator: W_2 = S_2.a(session.C);
            fadeAnimator.a(0F)
            session.F = fadeAnimator;
            fadeAnimator.d(i.s_2(2, this))
        }
        (session.u as i.k_2).onSupportActionModeFinished(session.B)
        session.B = null;
        G_2.c(session.H);
        session.K()
    }

    override fun b(
        mode: n.b_2?,
        item: MenuItem?
    ): Boolean {
        return (first as n.a_2).b(mode, item);
    }

    /**
     * Builds a new R2.e_2 on every call from the context in first.h and the value that the
     * provider in second returns.
     */
    override fun get(): Any {
        val context = (first as S2.c_2).h as Context
        val dependency = (second as P4.c_2).get()
        return R2.e_2(context, dependency as R2.d_2)
    }

    /**
     * Resolves fileName and opens it through the wrapped Y1.b_2; ":memory:" stays as it is, and
     * any other name becomes an absolute path under the context's database directory.
     */
    override fun d(fileName: String): Y1.a_2 {
        var dbName: String = fileName;
        val helper = second as B_2;
        if (dbName != ":memory:") {
            val context = helper.c.a;
            val file = context.getDatabasePath(dbName);
            dbName = file.getAbsolutePath()
        }
        // The flag is true only when helper.a and helper.b are both false and the database is not
        // ":memory:".
        val processLock = O1.b_2(
            dbName,
            !helper.a && !helper.b && dbName != ":memory:"
        );
        val mutex: ReentrantLock = processLock.a;
        // The ReentrantLock is taken first and released last; the lock in processLock.b is taken
        // inside it and released in the inner finally, so the release order is the reverse of the
        // acquire order.
        mutex.lock()
        try {
            val threadLock: MultiRoleHolder? = processLock.b
            try {
                threadLock?.lockFile()
            } catch (th: Throwable) {
                throw IllegalStateException("Unable to open database '$dbName'. Was a proper path / name used in Room's database builder?", th)
            }
            try {
                // helper.b is true only while B_2.a runs, so a call that re-enters d from inside
                // B_2.a throws here.
                if (helper.b) {
                    throw IllegalStateException("Recursive database initialization detected. Did you try to use the database instance during initialization? Maybe in one of the callbacks?")
                }
                val db = (first as Y1.b_2).d(dbName);
                if (!helper.a) {
                    try {
                        helper.b = true
                        B_2.a(helper, db)
                    } finally {
                        helper.b = false
                    }
                } else {
                    // When helper.a is set, synchronous is NORMAL for write-ahead logging and FULL
                    // for any other mode, then B_2.b runs and the callback's onOpen receives the
                    // database.
                    if (helper.c.g == E_2.WRITE_AHEAD_LOGGING) {
                        o5_2.a("PRAGMA synchronous = NORMAL", db)
                    } else {
                        o5_2.a("PRAGMA synchronous = FULL", db)
                    }
                    B_2.b(db)
                    helper.d.onOpen(db)
                }
                return db
            } finally {
                releaseChannel(threadLock)
            }
        } finally {
            mutex.unlock()
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 26 returns the builder's text when there is one, otherwise the String in first,
            // or "" when both slots are null.
            26 -> if (second != null) {
                (second as StringBuilder).toString()
            } else (first as String?) ?: ""

            // Kind 15 prints the class name and the parameters; for a source of class Foo with
            // params ["a=1", "b=2"] the result is "Foo{a=1, b=2}". The second!! makes a null
            // source throw NullPointerException.
            15 -> {
                val builder = StringBuilder(100);
                builder.append(second!!.javaClass.simpleName);
                builder.append('{');
                val params = first as ArrayList<*>;
                var count = params.size;
                for (i in 0 until count) {
                    builder.append(params[i] as String);
                    if (i < count - 1) {
                        builder.append(", ")
                    }
                }
                builder.append('}');
                builder.toString()
            }

            // Prints entries o[0] to o[8] of first, each followed by a space, then first's own
            // toString; a null first gives "[ ] null".
            5 -> {
                val variable = first as O0.f_2?
                var text = "[ "
                if (variable != null) {
                    for (i in 0..8) {
                        text = Patterns.newBuilder(text).append((first as O0.f_2).o[i])
                            .append(" ").toString()
                    }
                }
                text + "] " + (first as O0.f_2?)
            }

            else -> super.toString()
        }
    }

    /**
     * Scans the list in second.primary in order, so with duplicate keys the first match decides; a
     * missing key gives false, as does a found entry whose h is null.
     */
    fun hasEntryFor(key: Long): Boolean {
        val all = (second as MultiRoleHolder).primary as List<*>
        var found: k0.l_2? = null
        for (index: Int in 0 until all.size) {
            val entry = all[index]
            if ((entry as k0.l_2).a == key) {
                found = entry
                break
            }
        }
        return found?.h ?: false
    }

    /**
     * Closes the FileChannel in holder.secondary and sets the field to null even when close
     * throws; a null holder or a null secondary does nothing.
     */
    private fun releaseChannel(holder: MultiRoleHolder?) {
        holder?.let {
            it.secondary?.let {
                holder?.let { mutable ->
                    try {
                        (mutable.secondary as FileChannel).close()
                    } finally {
                        holder?.secondary = null
                    }
                }
            }
        }
    }

    fun setDuration(duration: Long) {
        (second as d0.b_2).h.d = duration
    }

    fun getCacheEntry(): b0.f_2 {
        return (second as d0.b_2).h.c
    }

    fun getDuration(): Long {
        return (second as d0.b_2).h.d
    }

    fun setCallbackA(callback: I0.c_2?) {
        (second as d0.b_2).h.a = callback
    }

    fun setCacheEntry(entry: b0.f_2?) {
        (second as d0.b_2).h.c = entry
    }

    fun setCallbackB(callback: I0.i_2?) {
        (second as d0.b_2).h.b = callback
    }

    /**
     * Note the order, value then key: addParam(3, "id") stores "id=3", and a null key or value
     * becomes the text "null".
     */
    fun addParam(value: Any?, key: String?) {
        @Suppress("UNCHECKED_CAST") (first as ArrayList<String>).add(key + "=" + value)
    }

    /**
     * An empty String in first still counts as content; only both slots being null gives false.
     */
    fun hasContent(): Boolean {
        if (second as StringBuilder? != null) {
            return true
        }
        return (first == null).not()
    }

    /**
     * Clears the builder's text before w6.l_2.e takes it; a longer builder is just dropped, and
     * both slots end up null either way.
     */
    fun resetBuilder() {
        val builder = second as StringBuilder?
        if (builder != null) {
            // only builders of at most 8192 chars are handed back to w6.l_2.e
            if (builder.length <= 8192) {
                builder.delete(0, builder.length)
                w6.l_2.e.o(builder)
            }
            second = null
        }
        first = null
    }

    /**
     * Turns the builder into a String cached in first, passes the builder to w6.l_2.k and clears
     * second, so a later call returns the cached String without building it again.
     */
    fun takeString(): String {
        second?.let { second as StringBuilder }?.let {
            first = it.toString()
            w6.l_2.k(second as StringBuilder)
            second = null
            return first as String
        }
        // Nothing stored gives "".
        return first?.let { first as String }
            ?: ""
    }

    fun clearSparseArray() {
        (first as SparseIntArray).clear()
    }

    /**
     * Binds key to the single placeholder; a missing row and a NULL long_value both give null.
     */
    fun loadLongPreference(key: String?): Long? {
        val query = O_2.b(1, "SELECT long_value FROM Preference where `key`=?");
        query.r(1, key);
        val appDatabase = first as RoomDatabase
        appDatabase.assertNotSuspendingTransaction()
        val cursor: Cursor = appDatabase.query(query, null)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            query.l()
        }
    }

    /**
     * If helper.e throws, setTransactionSuccessful is skipped, so endTransaction rolls the
     * transaction back.
     */
    fun insertPreference(preference: Preference?) {
        val appDatabase = first as RoomDatabase
        appDatabase.assertNotSuspendingTransaction()
        appDatabase.beginTransaction()
        try {
            (second as WorkDatabaseHelper).e(preference)
            appDatabase.setTransactionSuccessful()
        } finally {
            appDatabase.endTransaction()
        }
    }

    /**
     * Three states: with a builder, s is appended; with only a String, it moves into a new builder
     * before s is appended; with neither, s becomes first. appendString("a") then
     * appendString("b") leaves first null and "ab" in second.
     */
    fun appendString(s: String?) {
        second?.let { second as StringBuilder }?.let {
            it.append(s)
        } ?: run {
            first?.let { first as String }?.let {
                val obtain = w6.l_2.b()
                second = obtain;
                obtain.append(it);
                first = null;
                second.let { it as StringBuilder }.let {
                    it.append(s)
                }
            } ?: run {
                first = s
            }
        }
    }

    /**
     * Rebuilds the URL from its parts: the host is percent-decoded and converted with IDN.toASCII,
     * the path and fragment are encoded with spaces as %20, and the query from second is encoded
     * with spaces as '+'. The new URL replaces first.
     */
    fun normalizeUrl(): URL {
        return try {
            val urlValue = first as URL
            val uriObj = URI(
                urlValue.protocol, urlValue.userInfo, IDN.toASCII(
                    urlDecode(urlValue.host)
                ), urlValue.port, null as String?, null as String?, null as String?
            );
            val outBuilder = w6.l_2.b();
            outBuilder.append(uriObj.toASCIIString());
            appendEncoded(urlValue.path, outBuilder, false);
            if (second as StringBuilder? != null) {
                outBuilder.append('?')
                appendEncoded(
                    w6.l_2.k(second as StringBuilder), outBuilder, true
                )
            }
            if (urlValue.ref != null) {
                outBuilder.append('#')
                appendEncoded(urlValue.ref, outBuilder, false)
            }
            val result = URL(w6.l_2.k(outBuilder))
            first = result
            result
        } catch (e: MalformedURLException) {
            first as URL
        } catch (e: URISyntaxException) {
            first as URL
        } catch (e: UnsupportedEncodingException) {
            first as URL
        }
    }

    /**
     * Follows the same three states as appendString; the first char stored becomes a one-character
     * String in first.
     */
    fun appendChar(c: Char) {
        second?.let { second as StringBuilder }?.let {
            it.append(c)
        } ?: run {
            first?.let { it as String }?.let {
                w6.l_2.b().let {
                    second = it
                    it.append(first as String?)
                    first = null
                }
                second.let { it as StringBuilder }.let {
                    it.append(c)
                }
            } ?: run {
                first = c.toString()
            }
        }
    }

    /**
     * Passes fs to b0.s_2.i and then lets mapViewMatrix accumulate the view's chain into it.
     */
    override fun c(view: View, fs: FloatArray) {
        b0.s_2.i(fs);
        mapViewMatrix(view, fs)
    }

    /**
     * Accumulates into [m] the transformation from [view]'s coordinates to window coordinates;
     * the transformations of the parent views are applied first.
     *
     * @param view the view to calculate relative coordinates for
     * @param m the matrix that receives the transformation
     */
    fun mapViewMatrix(view: View, m: FloatArray) {
        // tRef is the holder's shared scratch array, so it is overwritten at every step of the
        // recursion.
        val tRef: FloatArray = first as FloatArray;
        val parent = view.parent
        if (parent is View) {
            val parentView = parent as View
            // Recursing before anything else applies the parents' transforms to m before this
            // view's own.
            mapViewMatrix(parentView, m)
            val scrollX = -view.scrollX.toFloat()
            val scrollY = -view.scrollY.toFloat()
            b0.s_2.i(tRef);
            // Multiplies tRef by a translation of (scrollX, scrollY, 0) and writes the new last
            // column into entries 12 to 15; if tRef holds the identity, a scrollX of 10 leaves
            // tRef[12] at -10. Arrays shorter than 16 are left unchanged.
            if (tRef.size >= 16) {
                val f2 = tRef[0]
                val f3 = f2 * scrollX
                val f4 = tRef[4]
                val f5 = f3 + f4 * scrollY
                val f6 = tRef[8]
                val f7 = f5 + f6 * 0.0f
                val f8 = tRef[12]
                val f9 = f7 + f8
                val f10 = tRef[1]
                val f11 = f10 * scrollX
                val f12 = tRef[5]
                val f13 = f11 + f12 * scrollY
                val f14 = tRef[9]
                val f15 = f13 + f14 * 0.0f
                val f16 = tRef[13]
                val f17 = f15 + f16
                val f18 = tRef[2]
                val f19 = f18 * scrollX
                val f20 = tRef[6]
                val f21 = f19 + f20 * scrollY
                val f22 = tRef[10]
                val f23 = f21 + f22 * 0.0f
                val f24 = tRef[14]
                val f25 = f23 + f24
                val f26 = tRef[3]
                val f27 = f26 * scrollX
                val f28 = tRef[7]
                val f29 = f27 + f28 * scrollY
                val f30 = tRef[11]
                val f31 = f29 + f30 * 0.0f
                val f32 = tRef[15]
                val f33 = f31 + f32
                tRef[12] = f9
                tRef[13] = f17
                tRef[14] = f25
                tRef[15] = f33
            }
            r0.z_2.e(m, tRef);
            // The offset of the view inside its parent, from left and top, is applied as a
            // translation in the same way as the scroll.
            val f34 = view.left.toFloat()
            val f35 = view.top.toFloat()
            b0.s_2.i(tRef);
            if (tRef.size >= 16) {
                val f37 = tRef[0]
                val f38 = f37 * f34
                val f39 = tRef[4]
                val f40 = f38 + f39 * f35
                val f41 = tRef[8]
                val f42 = f40 + f41 * 0.0f
                val f43 = tRef[12]
                val f44 = f42 + f43
                val f45 = tRef[1]
                val f46 = f45 * f34
                val f47 = tRef[5]
                val f48 = f46 + f47 * f35
                val f49 = tRef[9]
                val f50 = f48 + f49 * 0.0f
                val f51 = tRef[13]
                val f52 = f50 + f51
                val f53 = tRef[2]
                val f54 = f53 * f34
                val f55 = tRef[6]
                val f56 = f54 + f55 * f35
                val f57 = tRef[10]
                val f58 = f56 + f57 * 0.0f
                val f59 = tRef[14]
                val f60 = f58 + f59
                val f61 = tRef[3]
                val f62 = f61 * f34
                val f63 = tRef[7]
                val f64 = f62 + f63 * f35
                val f65 = tRef[11]
                val f66 = f64 + f65 * 0.0f
                val f67 = tRef[15]
                val f68 = f66 + f67
                tRef[12] = f44
                tRef[13] = f52
                tRef[14] = f60
                tRef[15] = f68
            }
            r0.z_2.e(m, tRef)
        } else {
            // A view with no View parent uses its position in the window instead of left and top,
            // which ends the recursion.
            val point: IntArray = this.second as IntArray;
            view.getLocationInWindow(point)
            val scrollX2 = -view.scrollX.toFloat()
            val scrollY2 = -view.scrollY.toFloat()
            b0.s_2.i(tRef);
            if (tRef.size >= 16) {
                val f69 = tRef[0]
                val f70 = f69 * scrollX2
                val f71 = tRef[4]
                val f72 = f70 + f71 * scrollY2
                val f73 = tRef[8]
                val f74 = f72 + f73 * 0.0f
                val f75 = tRef[12]
                val f76 = f74 + f75
                val f77 = tRef[1]
                val f78 = f77 * scrollX2
                val f79 = tRef[5]
                val f80 = f78 + f79 * scrollY2
                val f81 = tRef[9]
                val f82 = f80 + f81 * 0.0f
                val f83 = tRef[13]
                val f84 = f82 + f83
                val f85 = tRef[2]
                val f86 = f85 * scrollX2
                val f87 = tRef[6]
                val f88 = f86 + f87 * scrollY2
                val f89 = tRef[10]
                val f90 = f88 + f89 * 0.0f
                val f91 = tRef[14]
                val f92 = f90 + f91
                val f93 = tRef[3]
                val f94 = f93 * scrollX2
                val f95 = tRef[7]
                val f96 = f94 + f95 * scrollY2
                val f97 = tRef[11]
                val f98 = f96 + f97 * 0.0f
                val f99 = tRef[15]
                val f100 = f98 + f99
                tRef[12] = f76
                tRef[13] = f84
                tRef[14] = f92
                tRef[15] = f100
            }
            r0.z_2.e(m, tRef);
            val f101 = point[0].toFloat()
            val f102 = point[1].toFloat()
            b0.s_2.i(tRef);
            if (tRef.size >= 16) {
                val f104 = tRef[0]
                val f105 = f104 * f101
                val f106 = tRef[4]
                val f107 = f105 + f106 * f102
                val f108 = tRef[8]
                val f109 = f107 + f108 * 0.0f
                val f110 = tRef[12]
                val f111 = f109 + f110
                val f112 = tRef[1]
                val f113 = f112 * f101
                val f114 = tRef[5]
                val f115 = f113 + f114 * f102
                val f116 = tRef[9]
                val f117 = f115 + f116 * 0.0f
                val f118 = tRef[13]
                val f119 = f117 + f118
                val f120 = tRef[2]
                val f121 = f120 * f101
                val f122 = tRef[6]
                val f123 = f121 + f122 * f102
                val f124 = tRef[10]
                val f125 = f123 + f124 * 0.0f
                val f126 = tRef[14]
                val f127 = f125 + f126
                val f128 = tRef[3]
                val f129 = f128 * f101
                val f130 = tRef[7]
                val f131 = f129 + f130 * f102
                val f132 = tRef[11]
                val f133 = f131 + f132 * 0.0f
                val f134 = tRef[15]
                val f135 = f133 + f134
                tRef[12] = f111
                tRef[13] = f119
                tRef[14] = f127
                tRef[15] = f135
            }
            r0.z_2.e(m, tRef)
        }
        // The view's own matrix is folded in only when it is not the identity.
        val matrix: Matrix = view.getMatrix()
        if (!matrix.isIdentity) {
            b0.s_2.j(tRef, matrix);
            r0.z_2.e(m, tRef)
        }
    }

    companion object {
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun appendEncoded(string: String, output: StringBuilder, plusIsSpace: Boolean) {
            var i = 0

            while (i < string.length) {
                val cp = string.codePointAt(i)
                if (cp == 32) {
                    output.append(if (plusIsSpace) '+' else "%20")
                } else if (cp == 37) {
                    if (i >= string.length - 2 || !isHexDigit(string[i + 1]) || !isHexDigit(string[i + 2])) {
                        output.append("%25")
                    } else {
                        // keep an already escaped "%XX" sequence as it is
                        output.append('%')
                        output.append(string[i + 1])
                        output.append(string[i + 2])
                        i += 2
                    }
                } else if (cp <= 127 && "<>\"{}|\\^[]`".indexOf(cp.toChar()) == -1) {
                    output.append(cp.toChar())
                } else {
                    output.append(URLEncoder.encode(String(Character.toChars(cp)), v6.b_2.b.name()))
                    // A code point outside the BMP takes two chars, so the index moves past the
                    // low surrogate here, and the usual ++i below moves past the high one.
                    if (Character.charCount(cp) == 2) {
                        ++i
                    }
                }

                ++i
            }

        }

        @JvmStatic
        fun isHexDigit(c: Char): Boolean {
            return c in '0'..'9' || c in 'A'..'F' || c in 'a'..'f'
        }

        /**
         * Decodes with the charset named by v6.b_2.b and wraps UnsupportedEncodingException in a
         * RuntimeException, so callers need no checked handler.
         */
        @JvmStatic
        fun urlDecode(string: String?): String {
            return try {
                URLDecoder.decode(string, v6.b_2.b.name())
            } catch (rethrown: UnsupportedEncodingException) {
                throw RuntimeException(rethrown)
            }
        }


        @JvmStatic
        fun countWrappedLines(width: Int, padding: Int): Int {
            var counter = 0;
            var note = 0
            for (i in 0 until width) {
                note++
                if (note == padding) {
                    counter++;
                    note = 0;
                } else if (note > padding) {
                    counter++;
                    note = 1;
                }
            }
            if ((note + 1) > padding) {
                counter++
            }
            return counter
        }
    }
}
