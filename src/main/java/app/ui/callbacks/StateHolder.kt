/*
 * Holds two fields, size and data, whose meaning depends on the constructor used, and each method
 * casts data to the type it needs. The roles are: a growable LongArray set (add, contains,
 * remove), dialog setup built into an i_2 (createDialog, show2), a BottomSheetBehavior target (f),
 * a 1-based heap of s6.b_2 (siftUp, siftDown), a Paint whose blend mode is cached in size, and a
 * SparseArray of states parsed from XML (findStateForId). Only the methods that match the
 * constructor's data type can be called without a cast failure.
 */
package app.ui.callbacks

import android.content.Context
import android.content.DialogInterface
import android.content.res.XmlResourceParser
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ListAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertController.RecycleListView
import b0.s_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.xboard.ui.p_2
import h3.w_2
import i.e_2
import i.f_2
import i.i_2
import java.io.IOException
import java.util.Arrays
import n1.o_2
import org.xmlpull.v1.XmlPullParserException

open class StateHolder : o_2 {
    /**
     * Depending on the role, size is an element count, a heap's last index, a mode, or a resource
     * id.
     */
    var size = 0
    var data: Any? = null

    constructor(mode: Int, data: Any?) {
        this.data = data
        this.size = mode
    }

    /**
     * Duplicates are skipped by a linear contains check. When full, the array grows to max(size +
     * 1, capacity * 2): four entries in capacity 4 become capacity 8 before the fifth is written.
     */
    fun add(l2: Long) {
        if (!contains(l2)) {
            val index = size
            var array = data as LongArray
            if (index >= array.size) {
                array = Arrays.copyOf(array, maxOf(index + 1, array.size * 2))
                data = array
            }
            array[index] = l2
            if (index >= size) {
                size = index + 1
            }
        }
    }

    /**
     * Only the first size entries are scanned; slots past size are ignored.
     */
    operator fun contains(l2: Long): Boolean {
        for (i in 0 until size)
            if ((data as LongArray)[i] == l2)
                return true
        return false
    }

    /**
     * data must be an f_2, and size is passed to i_2 as its second argument. When params.e is
     * non-null it goes to m.w and the d and c branch is skipped.
     */
    fun createDialog(): i_2 {
        val dialog = (data as f_2).let { params ->
            i_2(params.a, size).apply {
                if (params.e != null) m.w = params.e
                else {
                    if (params.d != null) {
                        m.d = params.d
                        m.u?.text = params.d
                    }
                    if (params.c != null) {
                        m.s = params.c
                        if (m.t != null) {
                            m.t.visibility = View.VISIBLE
                            m.t.setImageDrawable(params.c)
                        }
                    }
                }
                if (params.f != null) {
                    m.e = params.f
                    m.v?.text = params.f
                }
                if (params.g != null) m.d(DialogInterface.BUTTON_POSITIVE, params.g, params.h)
                if (params.i != null) m.d(DialogInterface.BUTTON_NEGATIVE, params.i, params.j)
                // The list view is inflated from m.A and gets a click listener only when params.n
                // is set; params.p switches it to single choice.
                if (params.m != null) {
                    val rv = params.b.inflate(m.A, null) as RecycleListView
                    val adapter: ListAdapter = params.m ?: p_2(params.a, if (params.p) m.B
                    else m.C, android.R.id.text1, null)
                    m.x = adapter
                    m.y = params.q
                    if (params.n != null)
                        rv.onItemClickListener = e_2(params, m)
                    if (params.p)
                        rv.choiceMode = ListView.CHOICE_MODE_SINGLE
                    m.f = rv
                }
                if (params.o != null) {
                    m.g = params.o.also { m.h_3 = false }
                }
                // Touch-outside cancelling is enabled only when params.k is true, and existing
                // cancel and dismiss listeners are cleared.
                setCancelable(params.k)
                if (params.k) setCanceledOnTouchOutside(true)
                setOnCancelListener(null)
                setOnDismissListener(null)
                if (params.l != null) setOnKeyListener(params.l)
            }
        }
        return dialog
    }

    /**
     * Only the first match is removed and the tail shifts left by one. For example, [5,7,9]
     * without 7 becomes [5,9,9] with size 2; the stale last slot lies past size.
     */
    fun remove(l2: Long) {
        for (i in 0 until size) {
            if (l2 == (data as LongArray)[i]) {
                System.arraycopy(data as LongArray, i + 1, data as LongArray, i, size - i - 1)
                size--
                return
            }
        }
    }

    override fun f(view: View): Boolean {
        (data as BottomSheetBehavior<*>).I(size)
        return true
    }

    // The heap is 1-based and ordered by the node's c value.
    fun siftUp(index: Int, node: s6.b_2) {
        var i = index
        val heap = data as Array<s6.b_2?>
        while (i shr 1 != 0) {
            val parent = heap[i shr 1]!!
            if (node.c - parent.c >= 0L) break
            parent.f = i
            heap[i] = parent
            i = i shr 1
        }
        heap[i] = node
        node.f = i
    }

    // Removes the node from the heap and moves the last node into its slot.
    fun siftDown(node: s6.b_2) {
        // f is the node's heap slot, and -1 means it is not in the heap.
        var i = node.f
        if (i == -1)
            throw IllegalArgumentException("Failed requirement.")
        val heap = data as Array<s6.b_2?>
        val last = heap[size]!!
        node.f = -1
        heap[size] = null
        size--
        if (node === last) return
        // The last node's c relative to the removed one picks the direction: equal stays in the
        // slot, larger sinks below, smaller rises through siftUp.
        val diff = last.c - node.c
        if (diff == 0L) {
            heap[i] = last
            last.f = i
            return
        }
        if (diff > 0L) {
            while (true) {
                val left = i shl 1
                val right = left + 1
                var child: s6.b_2
                if (right <= size) {
                    child = heap[left]!!
                    val other = heap[right]!!
                    // The smaller child is chosen, and the right one wins a tie.
                    if (other.c - child.c <= 0L)
                        child = other
                } else if (left <= size) {
                    child = heap[left]!!
                } else break
                if (child.c - last.c >= 0L) break
                val next = child.f
                child.f = i
                heap[i] = child
                i = next
            }
            heap[i] = last
            last.f = i
            return
        }
        siftUp(i, last)
    }

    /**
     * A repeated mode returns early. Android Q and later use blendMode through s_2.k; older
     * versions use a PorterDuffXfermode built from s_2.n.
     */
    fun setBlendMode(mode: Int) {
        if (size == mode) {
            return
        }
        size = mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            (data as Paint).blendMode = s_2.k(mode)
        } else {
            (data as Paint).xfermode = PorterDuffXfermode(s_2.n(mode))
        }
    }

    /**
     * Each call builds and shows a new dialog.
     */
    open fun show2() {
        createDialog().show()
    }

    /**
     * Returns the e of the first variant whose a(-1f, -1f) is true. Without such a variant it
     * returns the state's c, and -1 when id is -1 or no state matches.
     */
    fun findStateForId(id: Int): Int {
        val states = data as SparseArray<W0.n_2>
        var stateSet: W0.n_2? = null
        if (-1 == id)
            // With id -1 this takes the first stored state.
            stateSet = if (id == -1) states.valueAt(0) else states.get(-1)
        else
            stateSet = states.get(id)

        stateSet ?: return -1

        var index = -1
        val list = stateSet.b
        var i = 0
        while (i < list.size) {
            if ((list[i] as W0.o_2).a(-1f, -1f)) {
                index = i
                break
            }
            i++
        }

        if (-1 == id && -1 == index) {
            return -1
        }
        if (index == -1) {
            return stateSet.c
        }
        return (stateSet.b[index] as W0.o_2).e
    }


    constructor(source: e3.a_2, mode: Int) {
        w_2.e(source)
        data = source
        this.size = mode
    }

    /**
     * size starts at -1 and is replaced by the resource id at styled index 0. The loop follows
     * XmlPullParser event codes: 2 start tag, 3 end tag, 1 end of document.
     */
    constructor(context: Context, parser: XmlResourceParser) {
        this.size = -1
        this.data = SparseArray<W0.n_2>()
        val obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(parser), W0.k_2.C)
        for (i in 0 until obtainStyledAttributes.indexCount) {
            val index = obtainStyledAttributes.getIndex(i)
            if (index == 0) {
                this.size = obtainStyledAttributes.getResourceId(index, this.size)
            }
        }
        // The TypedArray is recycled before the parser is walked, since it is not used afterwards.
        obtainStyledAttributes.recycle()
        try {
            var eventType = parser.eventType
            var stateSet: W0.n_2? = null
            while (eventType != 1) {
                when (eventType) {
                    0 -> {
                    }
                    2 -> {
                        val name = parser.name
                        val c = when (name) {
                            "LayoutDescription" -> 0
                            "StateSet" -> 1
                            "State" -> 2
                            "Variant" -> 3
                            else -> -1
                        }
                        when (c) {
                            0 -> {
                            }
                            1 -> {
                            }
                            2 -> {
                                // Each State becomes the current state and is keyed by its a; a
                                // repeated key replaces the earlier entry.
                                stateSet = W0.n_2(context, parser)
                                (data as SparseArray<W0.n_2>).put(stateSet.a, stateSet)
                            }
                            3 -> {
                                val variant = W0.o_2(context, parser)
                                // A Variant seen before any State is dropped because stateSet is
                                // still null.
                                stateSet?.b?.add(variant)
                            }
                        }
                    }
                    3 -> if ("StateSet" == parser.name) {
                        // Parsing stops at the StateSet end tag, keeping what has been read so
                        // far.
                        return
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            // Parse errors are only logged, so data keeps the states read before the error.
            Log.e("ConstraintLayoutStates", "Error parsing XML resource", e)
        } catch (e: IOException) {
            Log.e("ConstraintLayoutStates", "Error parsing XML resource", e)
        }
    }

    /**
     * The vararg array itself becomes data.
     */
    constructor(size: Int, vararg obj: L2.c_2) {
        this.size = size
        data = obj
    }

    /**
     * Delegates with the theme that i_2.e returns for mode 0.
     */
    constructor(context: Context) : this(context, i_2.e(context, 0))

    constructor(context: Context, mode: Int) {
        // data becomes an f_2 over a themed context, and size keeps the mode that createDialog
        // later passes to i_2.
        this.data = f_2(ContextThemeWrapper(context, i_2.e(context, mode)))
        this.size = mode
    }

    /**
     * Leaves size at 0 and data null, so data must be set before any method that casts it.
     */
    constructor()
}
