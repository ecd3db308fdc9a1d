/*
 * Bundles many unrelated one-argument actions behind one function object, and invoke picks the
 * action by mode. Each branch casts arg and target to the types it expects, so a mismatched
 * pairing fails with a ClassCastException. A branch returns Unit, true, a traversal directive or
 * the result of the call it delegates to. The secondary constructor always selects mode 2.
 */
package app.dispatch

import G.n_2

import J.I
import J.d0_2

import android.content.res.Configuration
import android.content.res.Resources

import b0.f_2

import com.blacksquircle.ui.editorkit.widget.internal.SyntaxHighlightEditText

import o0.m_2

import q0.L_2
import q0.h0_2
import q0.u_2

import r0.B_2
import r0.Z_2
import r0.g0_2

import app.util.A7

import x0.p_2
import x0.r_2

// Several single-argument callbacks in one class; mode selects which one runs.
class HighlightCallback(val mode: Int, val target: Any?) : (Any?) -> Any? {

    /**
     * Only the third argument is kept, as target; the first two are ignored.
     */
    constructor(l: x2.l_2, e: Y.e_2, o: kotlin.jvm.internal.o_2) : this(2, o)

    /**
     * Any mode outside 0 to 15 runs the else branch, which treats target as a String.
     */
    override fun invoke(arg: Any?): Any? = when (mode) {
        0 -> {
            val l = arg as List<*>
            val v = target as SyntaxHighlightEditText
            // The collection is cleared before addAll, so entries from the previous list do not
            // survive; j() runs only after C holds the new list.
            v.C.apply {
                clear()
                addAll(l as Collection<Nothing>)
            }
            v.j()
            Unit
        }

        1 -> {
            val th = arg as Throwable?
            (target as w4.a_2<*>).cancel(false)
            Unit
        }

        2 -> {
            val interestedNode = arg as Y.e_2

            // A node with t set must already have a null v, and a message is reported otherwise. v
            // is then cleared and traversal goes into its children, while a node without t has its
            // subtree skipped.
            if (interestedNode.t) {
                val m = interestedNode.v
                if (m !== null) {
                    n0.a_2.b("DragAndDropTarget self reference must be null at the start of a drag and drop session")
                }

                interestedNode.v = null
                target as kotlin.jvm.internal.o_2
                target.h = target.h
                h0_2.ContinueTraversal
            } else
                h0_2.SkipSubtreeAndContinueTraversal
        }

        3 -> {
            val interestedNode = arg as Y.e_2

            // This branch tests h.t rather than t. For a non-null v it applies a new mode 3
            // callback to v first. Only if that returns ContinueTraversal does q0.d_2.p walk v's
            // subtree with the same callback. v and u are cleared afterwards in both cases.
            if (interestedNode.h.t) {
                interestedNode.v?.let { l ->
                    val f2 = HighlightCallback(3, target as x2.l_2)
                    if (f2.invoke(l) == h0_2.ContinueTraversal) {
                        q0.d_2.p(l, f2)
                    }
                }
                interestedNode.v = null
                interestedNode.u = null
                h0_2.ContinueTraversal
            } else
                h0_2.SkipSubtreeAndContinueTraversal
        }

        4 -> {
            val dragEvent = arg as d0.d_2
            (target as e0.b_2).c(dragEvent)
            Unit
        }

        5 -> {
            val scope = arg as o0.l_2
            val paths = target as ArrayList<m_2>
            // Paths are passed to h one by one in list order.
            for (i in paths.indices) {
                o0.l_2.h(scope, paths[i])
            }
            Unit
        }

        6 -> {
            val nodeCoordinator = arg as q0.a_2
            val semanticsNode = target as u_2
            // Nothing is added unless r() is true; q() runs before reading the entries whenever
            // x().b is set.
            if (nodeCoordinator.r()) {
                if (nodeCoordinator.x().b) {
                    nodeCoordinator.q()
                }

                for (e in nodeCoordinator.x().g.entries) {
                    u_2.a(semanticsNode, e.key as o0.c_2, (e.value as Number).toInt(), nodeCoordinator.k())
                }
                // Walk up from this owner's parent to the root owner, adding each level's values.
                var child = nodeCoordinator.k().w!!
                // Each w!! throws a NullPointerException if the parent chain ends before it
                // reaches the stop node.
                while (child != (semanticsNode.a as q0.a_2).k()) {
                    val childSemantics = semanticsNode.b(child)
                    for (key in childSemantics.keys) {
                        u_2.a(
                                semanticsNode, key as o0.c_2, semanticsNode.c(child, key), child
                        )
                    }

                    child = child.w!!
                }
            }
            Unit
        }

        7 -> {
            val node = arg as L_2
            target as L.e_2<L_2>
            // Adds the node to target and returns true.
            target.b(node)
            true
        }

        8 -> {
            val c = arg as Z.o_2
            target as kotlin.jvm.internal.q_2<Any?>
            // Stores c in target.h and reports true.
            target.h = c
            true
        }

        9 -> {
            val prepared = arg as x0.k_2
            val toRemove = target as n_2
            // The branch's result is whatever a returns.
            toRemove.a(prepared.g)
        }

        10 -> {
            val prepared = arg as x0.k_2
            val resources = target as Resources
            A7.b(prepared, resources)
        }

        11 -> {
            val c = arg as Configuration
            val targetConfig = target as d0_2<Configuration>
            // Stores a copy, so later changes to the Configuration passed in do not alter the
            // stored value.
            targetConfig.setValue(Configuration(c))
            Unit
        }

        12 -> {
            val callback = arg as I
            // The callback argument is unused; the result depends only on target.
            B_2(
                target as Z_2
            )
        }

        13 -> {
            // compareAndSet(false, true) succeeds for one caller only, so i(Unit) runs at most
            // once while the flag stays true, even under concurrent calls.
            if (g0_2.b.compareAndSet(false, true)) {
                (target as V5.g_2<Any?>).i(Unit)
            }
            Unit
        }

        14 -> {
            val event = arg as d0.d_2
            val node = target as r0.h0_2
            val offset = event.i().o()
            // If k is null, the event is dropped with no effect.
            node.k?.invoke(
                    offset, event.i().i as e0.b_2
            )
            Unit
        }

        15 -> {
            val params = arg as f_2
            (target as (f_2, e0.b_2?) -> Any?).invoke(
                    params,
                    null
            )
            Unit
        }

        else -> {
            val access = arg as x0.g_2
            val value = target as String
            val boolValue = r_2.a
            val key = p_2.a
            val prepared: Any? = t3.t_2.g(value)
            val configuration = access.h

            // If both the new and stored values are x0.a_2, each field takes the new value and
            // falls back to the stored one when the new one is null. For example, new (null, b1)
            // over stored (a0, b0) gives (a0, b1). Any other case overwrites the key.
            if (prepared is x0.a_2<*> && configuration.c(key)) {
                val searched = configuration.g(key) as x0.a_2<*>
                val mergedContentDesc =
                    prepared.a ?: searched.a
                val mergedMode =
                    prepared.b ?: searched.b

                configuration.m(key, x0.a_2(mergedContentDesc, mergedMode))
            } else {
                configuration.m(key, prepared)
            }
            Unit
        }
    }


}
