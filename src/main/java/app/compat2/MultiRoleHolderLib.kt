/*
 * Holds one of many unrelated roles in a single class: the kind chosen by the constructor decides
 * what the untyped slots first and second contain, and each method casts those slots back to the
 * types its role expects. A method called on an instance built for another role therefore fails on
 * its first cast. Some roles keep state across calls: obtain and recycle share a per-thread deque
 * kept behind a soft reference, and lock keeps its open channel in second. The token methods all
 * lock the same private monitor around the registry, and the bounds queries reuse one BoundFlags
 * scratch object. The companion walks a layout-node tree recursively.
 */
package app.compat2

import android.animation.Animator
import android.app.Activity
import android.database.Cursor
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.util.SparseIntArray
import android.view.View
import android.view.WindowInsetsAnimation

import androidx.cardview.widget.CardView
import androidx.fragment.app.g0_2
import androidx.room.I
import androidx.room.O_2
import androidx.work.impl.WorkDatabase_Impl

import availability.AvailabilityHelper

import bounds.BoundFlags
import bounds.BoundsCallback

import collection.ObjectVector

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil

import compat.FontCallback
import compat.InsetValues

import composition.SlotReader

import connection.NetConnection

import context.UploadContext

import dispatch.TypefaceTask

import emoji.EmojiCallback
import emoji.EmojiGlyph
import emoji.EmojiSpan
import emoji.SpannableWrapper

import exchange.ExchangeSink
import exchange.ExchangeSource

import executor.CallbackExecutor

import fonts.TypefaceResult

import format.Strings

import guard.CriticalSection


import insets.InsetsListener
import insets.WindowInsetsData

import io.nekohasekai.sfa.ui.shared.AbstractActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.lang.ref.SoftReference
import java.nio.channels.FileChannel
import java.util.ArrayDeque
import java.util.function.Supplier


import modifier.ModifierNode

import node.CompatNode
import node.LayoutNode
import node.LayoutState
import node.NodeUtils

import persistence.EventDatabase

import pool.PoolSupplier


import relay.ResultTask

import runner.StartToken

import scheduling.EventUploader

import spans.SpanFactory

import stream.DataSink
import stream.DataSource
import stream.DuplexStream

import support.Exchange
import support.InsetsPaddingListener
import support.RelativePadding

import tasks.CompletionListener
import tasks.Task
import tasks.TaskKey

import tokens.TokenRegistry

import trace.TraceSource

import transform.Transformer

import util.Lazies
import util.TraceEntries

import views.ViewInitializer

/**
 * Unchecked casts are suppressed because every role reads its typed state back out of the two Any?
 * slots.
 */
@Suppress("UNCHECKED_CAST")
class MultiRoleHolderLib : TraceSource, Transformer, CriticalSection, InsetsListener, CompletionListener, DuplexStream, EmojiCallback {
    // Selects which of the roles below this instance plays
    @JvmField
    val kind: Int

    /**
     * Main per-role value, for example the lock file name, the per-thread pool, the color array,
     * the exchange source, or the emoji wrapper once it is created.
     */
    @JvmField
    var first: Any? = null

    /**
     * Second per-role value, for example the lock channel (null until lock succeeds), the registry
     * monitor, the pool's supplier or the stop offsets.
     */
    @JvmField
    var second: Any? = null

    /**
     * Leaves second null, so only roles that never read second, or that fill it in later as lock
     * does, should use this constructor.
     */
    constructor(kind: Int, first: Any?) {
        this.kind = kind
        this.first = first
        this.second = null
    }

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    // Takes the two values in reverse order
    constructor(kind: Int, second: Any?, first: Any?, reversed: Boolean) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * Builds roles that need no input: 21 gets a 16-slot node vector, 22 gets a 16-slot reference
     * vector plus a queue, and 23 leaves both slots null. Any other kind gets an empty
     * SparseIntArray with AvailabilityHelper.DEFAULT.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            21 -> {
                first = ObjectVector(arrayOfNulls<LayoutNode>(16))
                return
            }
            22 -> {
                first = ObjectVector(arrayOfNulls<Reference<*>>(16))
                second = ReferenceQueue<Any?>()
                return
            }
            23 -> return
            else -> {
                val defaults = AvailabilityHelper.DEFAULT
                first = SparseIntArray()
                second = defaults
                return
            }
        }
    }

    /**
     * Pool role: obtain calls local.get().get(), so it relies on PoolSupplier giving each thread a
     * non-null SoftReference, whose referent may still be cleared later.
     */
    constructor(factory: Supplier<*>) {
        this.kind = 24
        this.second = factory
        this.first = ThreadLocal.withInitial(PoolSupplier(1))
    }

    /**
     * Work-database role: first is the database that tagsFor queries.
     */
    constructor(database: WorkDatabase_Impl) {
        this.kind = 0
        this.first = database
        this.second = InsertAdapter(database, 6)
        StatementHolder(database, 20)
    }

    /**
     * Lock role: for example "cache" becomes "cache.lck"; second stays null until lock opens a
     * channel.
     */
    constructor(path: String) {
        this.kind = 5
        this.first = path + ".lck"
    }

    /**
     * The lazy initializer receives this instance, so it can read the view in first when it is
     * first evaluated.
     */
    constructor(view: View) {
        this.kind = 1
        this.first = view
        this.second = Lazies.of(ViewInitializer(0, this))
    }

    /**
     * The fresh object in second is the monitor that every registry method below synchronizes on.
     */
    constructor(registry: TokenRegistry) {
        this.kind = 20
        this.first = registry
        this.second = Any()
    }

    /**
     * One BoundFlags, cleared here, serves as scratch space for every later bounds query instead
     * of allocating one per call.
     */
    constructor(callback: BoundsCallback) {
        this.kind = 4
        this.first = callback
        val flags = BoundFlags()
        flags.flags = 0
        this.second = flags
    }

    /**
     * Both the source and the sink come from the streams of the same exchange connection.
     */
    constructor(exchange: Exchange) {
        this.kind = 14
        this.first = ExchangeSource(exchange, (exchange.connection as NetConnection).streams().source(), -1L)
        this.second = ExchangeSink(exchange, (exchange.connection as NetConnection).streams().sink(), -1L)
    }

    constructor(animator: Animator) {
        this.kind = 9
        this.first = null
        this.second = animator
    }

    /**
     * Gradient stops as parallel arrays, with one offset per color; offsets must have at least
     * colors.size entries or the loop throws. For example, colors [a, b] with offsets [0f, 1f]
     * copies both pairs.
     */
    constructor(colors: ArrayList<*>, offsets: ArrayList<*>) {
        this.kind = 11
        val size = colors.size
        this.first = IntArray(size)
        this.second = FloatArray(size)
        for (index in 0 until size) {
            (this.first as IntArray)[index] = colors[index] as Int
            (this.second as FloatArray)[index] = offsets[index] as Float
        }
    }

    /**
     * Two colors spread over the whole range, with offsets 0 and 1.
     */
    constructor(startColor: Int, endColor: Int) {
        this.kind = 11
        this.first = intArrayOf(startColor, endColor)
        this.second = floatArrayOf(0.0f, 1.0f)
    }

    constructor(bounds: WindowInsetsAnimation.Bounds) {
        this.kind = 18
        this.first = InsetValues.of(bounds.lowerBound)
        this.second = InsetValues.of(bounds.upperBound)
    }

    /**
     * Three colors with the middle one at offset 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        this.kind = 11
        this.first = intArrayOf(startColor, centerColor, endColor)
        this.second = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    constructor(cardView: CardView) {
        this.kind = 2
        this.second = cardView
    }

    /**
     * Removes this instance's task key from the map held in the second slot of the paired
     * callback, so a finished task no longer appears in that map.
     */
    override fun onComplete(task: Task) {
        ((this.second as PairedCallback).second as MutableMap<Any?, Any?>).remove(this.first as TaskKey)
    }

    /**
     * Checks membership under the same monitor used by the other token methods, so it never reads
     * the map during one of their changes.
     */
    fun hasToken(id: WorkId): Boolean {
        return synchronized(this.second!!) {
            (this.first as TokenRegistry).tokens.containsKey(id)
        }
    }

    override fun getResult(): Any? {
        return this.first as SpannableWrapper?
    }

    /**
     * The stored function always gets null as its first argument and the input as its second.
     */
    override fun apply(input: Any?): Any? {
        return (this.first as (Any?, Any?) -> Any?).invoke(null, input)
    }

    override fun source(): DataSource {
        return this.first as ExchangeSource
    }

    override fun sink(): DataSink {
        return this.second as ExchangeSink
    }

    /**
     * Puts the entries for the reader's current parent group in front of the wrapped source's
     * list. A negative parent means there is no enclosing group, so the list is returned
     * unchanged.
     */
    override fun collect(integer: Int?): List<Any?> {
        val list: List<Any?> = (this.first as TraceSource).collect(null)
        val reader = this.second as SlotReader
        val parent = reader.parent
        if (parent < 0) {
            return list
        }
        return TraceEntries.create(reader, integer, parent, reader.slotIndex(reader.groups, parent)) + list
    }

    /**
     * The paired callback runs inside one database transaction, and its result is cast to
     * Iterable.
     */
    override fun execute(): Any? {
        val uploader = this.first as EventUploader
        val context = this.second as UploadContext
        val database = uploader.eventDatabase as EventDatabase
        return database.runInTransaction(PairedCallback(8, database, context)) as Iterable<*>
    }

    // Takes a pooled object from this thread's pool, or creates a new one
    fun obtain(): Any? {
        val local = this.first as ThreadLocal<SoftReference<ArrayDeque<Any?>>>
        var deque = local.get().get()
        if (deque == null) {
            deque = ArrayDeque()
            local.set(SoftReference(deque))
        }
        if (!deque.isEmpty()) {
            return deque.pop()
        }
        return (this.second as Supplier<*>).get()
    }

    /**
     * The distinct tags are read from column 0 into a list sized to the cursor's row count. The
     * finally block closes the cursor and releases the query even when reading throws.
     */
    fun tagsFor(workSpecId: String): ArrayList<String> {
        val query = O_2.b(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        query.r(1, workSpecId)
        val database: I = this.first as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val tags: ArrayList<String> = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) tags.add(cursor.getString(0))
            return tags
        } finally {
            cursor.close()
            query.l()
        }
    }

    /**
     * Loads the current parent and child edges into the shared flags, then tests them against a
     * fixed mask.
     */
    fun isViewInBounds(view: View): Boolean {
        val flags = this.second as BoundFlags
        val callback = this.first as BoundsCallback
        flags.parentStart = callback.parentStart()
        flags.parentEnd = callback.parentEnd()
        flags.childStart = callback.childStart(view)
        flags.childEnd = callback.childEnd(view)
        flags.flags = 24579
        return flags.matches()
    }

    @Throws(IOException::class)
    fun lock() {
        // Calling lock again once a channel is stored does nothing.
        val path = this.first as String
        if (this.second as FileChannel? == null) {
            try {
                val file = File(path)
                // parentFile is null when the path has no directory part, so mkdirs is skipped in
                // that case.
                file.parentFile?.mkdirs()
                val channel = FileOutputStream(file).channel
                this.second = channel
                channel?.lock()
            } catch (th: Throwable) {
                val channel = this.second as FileChannel?
                channel?.close()
                this.second = null
                throw IllegalStateException(Strings.concat("Unable to lock file: '", path, "'."), th)
            }
        }
    }

    /**
     * Result code 0 posts the typeface to the callback. Any other code is forwarded as-is; both
     * are run through the stored executor.
     */
    fun deliver(result: TypefaceResult) {
        val executor = this.second as CallbackExecutor
        val callback = this.first as FontCallback
        val resultCode = result.resultCode
        if (resultCode == 0) {
            val typeface = result.typeface
            executor.execute(TypefaceTask(13, callback, typeface))
            return
        }
        executor.execute(ResultTask(resultCode, 3, callback))
    }

    override fun onApplyInsets(view: View, insets: WindowInsetsData): WindowInsetsData {
        val listener = this.first as InsetsPaddingListener
        val padding = this.second as RelativePadding
        // Passes the listener a copy, so anything it changes leaves the stored initial padding
        // untouched.
        val copy = RelativePadding()
        copy.start = padding.start
        copy.top = padding.top
        copy.end = padding.end
        copy.bottom = padding.bottom
        return listener.onApplyWindowInsets(view, insets, copy)
    }

    override fun handleEmoji(sequence: CharSequence, start: Int, end: Int, glyph: EmojiGlyph): Boolean {
        // When bit 4 of the glyph flags is set, the emoji is accepted without adding a span.
        if ((glyph.flags and 4) > 0) {
            return true
        }
        // The wrapper is created on the first emoji only: a Spannable input is wrapped directly,
        // other text is copied first. Until then getResult returns null.
        if (this.first == null) {
            this.first = SpannableWrapper((sequence as? Spannable) ?: SpannableString(sequence))
        }
        this.second as SpanFactory
        val span = EmojiSpan(glyph)
        (this.first as SpannableWrapper).setSpan(span, start, end, 33)
        return true
    }

    // Returns an object to this thread's pool, keeping at most 12
    fun recycle(element: Any?) {
        val local = this.first as ThreadLocal<SoftReference<ArrayDeque<Any?>>>
        var deque = local.get().get()
        if (deque == null) {
            deque = ArrayDeque()
            local.set(SoftReference(deque))
        }
        if (deque.size < 12) {
            deque.push(element)
        }
    }

    /**
     * Removes every token for the work spec while holding the registry monitor.
     */
    fun remove(workSpecId: String): List<Any?> {
        return synchronized(this.second!!) {
            (this.first as TokenRegistry).removeAll(workSpecId)
        }
    }

    fun remove(id: WorkId): StartToken? {
        return synchronized(this.second!!) {
            (this.first as TokenRegistry).remove(id)
        }
    }

    fun tokenFor(id: WorkId): StartToken? {
        return synchronized(this.second!!) {
            (this.first as TokenRegistry).tokenFor(id)
        }
    }

    /**
     * Walks from fromIndex toward toIndex, excluding toIndex, in either direction; for example, 5
     * to 0 visits 5, 4, 3, 2, 1. The first child that matches the preferred mask is returned at
     * once. Otherwise the last child in walk order that matches the acceptable mask is returned. A
     * mask of 0 skips its test, and equal indices visit nothing and return null.
     */
    fun findViewInBounds(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        var acceptableView: View? = null
        val flags = this.second as BoundFlags
        var position = fromIndex
        val end = toIndex
        val step = if (end > fromIndex) 1 else -1
        val callback = this.first as BoundsCallback
        val parentStart: Int = callback.parentStart()
        val parentEnd: Int = callback.parentEnd()
        while (position != end) {
            val child: View = callback.childAt(position)
            val childStart: Int = callback.childStart(child)
            val childEnd: Int = callback.childEnd(child)
            flags.parentStart = parentStart
            flags.parentEnd = parentEnd
            flags.childStart = childStart
            flags.childEnd = childEnd
            if (preferredFlags != 0) {
                flags.flags = preferredFlags
                if (flags.matches()) { return child }
            }
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags
                if (flags.matches()) { acceptableView = child }
            }
            position += step
        }
        return acceptableView
    }

    /**
     * Stores the shadow insets in k, then adds the content padding in j side by side. For example,
     * a left shadow of 4 plus left content padding of 8 gives 12.
     */
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = this.second as CardView
        cardView.k.set(left, top, right, bottom)
        val contentPadding: Rect = cardView.j
        CardView.a(cardView, left + contentPadding.left, top + contentPadding.top, right + contentPadding.right, bottom + contentPadding.bottom)
    }

    override fun toString(): String {
        return when (this.kind) {
            // Only the bounds role prints its lower and upper insets; every other kind uses the
            // default text.
            18 -> "Bounds{lower=" + (this.first as InsetValues?) + " upper=" + (this.second as InsetValues?) + "}"
            else -> super.toString()
        }
    }

    companion object {
        @JvmStatic
        fun dispatchOnPositioned(node: LayoutNode) {
            if (node.depth > 0) {
                if (node.layoutDelegate.state == LayoutState.Idle && !node.needsRemeasure() && !node.needsRelayout() && !node.deactivated && node.isAttached()) {
                    var current: ModifierNode? = node.nodes.head as ModifierNode
                    // The aggregate bit on the head shows whether any node in the chain carries
                    // the 0x100 kind bit; if none does, the walk is skipped.
                    if ((current!!.aggregateKindSet and 0x100) != 0) {
                        while (current != null) {
                            if ((current.kindSet and 0x100) != 0) {
                                if (current is CompatNode) {
                                    NodeUtils.requireCoordinator(current, 256)
                                    // The wrapped element can never be cast to the positioned-callback type
                                    if (current.element == null) {
                                        throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.layout.OnGloballyPositionedModifier")
                                    }
                                    throw ClassCastException()
                                }
                            }
                            // Stops once no node further down the chain carries the bit.
                            if ((current.aggregateKindSet and 0x100) == 0) {
                                break
                            }
                            current = current.child
                        }
                    }
                }
                node.needsPositionedDispatch = false
                val children = node.children()
                val content = children.content
                val size = children.size
                for (index in 0 until size) {
                    dispatchOnPositioned(content[index] as LayoutNode)
                }
            }
        }
    }
}
