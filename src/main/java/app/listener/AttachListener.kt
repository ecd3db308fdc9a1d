/*
 * Reacts to a view being attached to or detached from its window, choosing the branch by the
 * integer kind and casting owner to match. Most kinds work in pairs: what attach registers
 * (accessibility or touch-exploration listeners, component callbacks), detach removes again. Kinds
 * 5, 6 and 8 act only on detach, and kinds 2, 5 and 6 remove this listener so they fire once. On
 * attach, kinds 0, 1, 5 and 6 return at once, while on detach any kind without its own branch
 * falls to the final one, which casts owner to o0_2.
 */
package app.listener

import J.x0_2
import T5.o0_2
import V4.i_2
import android.view.View
import android.view.ViewParent
import androidx.compose.ui.platform.AbstractComposeView
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.behavior.HideViewOnScrollBehavior
import app.compat.G_2
import app.compat.V_2
import n4.m_2
import o.C_2
import o.f_2
import r0.t_2

/**
 * The owner's type must match kind, or the cast throws when the view is attached or detached.
 */
class AttachListener(
    @JvmField val kind: Int,
    @JvmField val owner: Any?
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            7 -> {
                val host = owner as t_2

                // The flag -1 asks for services of every feedback type; the two listeners added
                // next are removed again in the detach branch for kind 7.
                host.k = host.g.getEnabledAccessibilityServiceList(-1)

                host.g.addAccessibilityStateChangeListener(host.i)
                host.g.addTouchExplorationStateChangeListener(host.j_2)
            }

            0, 1, 5, 6 -> return

            2 -> {
                val target = owner as View
                // Removes itself first, so the call that follows runs only on the first attach.
                target.removeOnAttachStateChangeListener(this)
                G_2.c(target)
            }

            3 -> {
                val holder = owner as i_2
                val context = view.context
                // holder.a keeps the callbacks from being registered twice; the detach branch
                // clears it, so attach and detach stay balanced.
                if (!holder.a) {
                    context.applicationContext.registerComponentCallbacks(holder.e as b0.d_2)
                    holder.a = true
                }
            }

            4 -> {
                val host = owner as m_2

                val manager = host.A
                // Nothing is registered while either the listener or the manager is missing.
                if (host.B == null || manager == null) {
                    return
                }

                // Registers only when the host view itself is attached.
                if (host.isAttachedToWindow) {
                    manager.addTouchExplorationStateChangeListener(host.B)
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            // Undoes everything the attach branch for kind 7 set up, and also drops the pending K
            // callback from l.
            7 -> {
                val interactionRunnable = owner as t_2

                // Unregister previous callbacks
                interactionRunnable.l.removeCallbacks(interactionRunnable.K)
                interactionRunnable.g.removeAccessibilityStateChangeListener(interactionRunnable.i)
                interactionRunnable.g.removeTouchExplorationStateChangeListener(interactionRunnable.j_2)
            }

            // Kind 2 needs an empty branch here, because without it the final branch would cast
            // owner to o0_2.
            2 -> {
            }

            8 -> {
                val abstractComposeView = owner as AbstractComposeView
                val parent = abstractComposeView.parent
                // Walks the ancestors produced from the parent, looking for a flag set in their
                // tags.
                val iterator = (if (parent == null) Q5.e_2.a else Q5.f_2(x0_2(2, parent), V_2.h, 0)).iterator()
                var consolidatedWindow = false
                // Looks for an ancestor view whose tag under this id is true
                while (iterator.hasNext()) {
                    val ancestor = iterator.next() as ViewParent
                    // Only a View can carry tags, so any other kind of parent is skipped.
                    if (ancestor !is View) {
                        continue
                    }
                    val tag = ancestor.getTag(2131296640)
                    if ((tag as? Boolean) == true) {
                        consolidatedWindow = true
                        break
                    }
                }
                // When no ancestor carries a true flag, the stored j is released with a(), set to
                // null, and a new layout is requested.
                if (!consolidatedWindow) {
                    abstractComposeView.j?.a()
                    abstractComposeView.j = null
                    abstractComposeView.requestLayout()
                }
            }

            5 -> {
                val notifiedWhileDestroyedObserver = owner as f_2

                // An observer saved earlier may no longer be alive after detach, and calling
                // remove on a dead ViewTreeObserver throws IllegalStateException, so the view's
                // current observer is used in its place.
                val observer = notifiedWhileDestroyedObserver.E
                if (observer != null) {
                    if (!observer.isAlive) {
                        notifiedWhileDestroyedObserver.E = view.viewTreeObserver
                    }

                    notifiedWhileDestroyedObserver.E.removeGlobalOnLayoutListener(notifiedWhileDestroyedObserver.p_3)
                }

                // Unregisters itself so this cleanup runs only once.
                view.removeOnAttachStateChangeListener(this)
            }

            6 -> {
                // Same cleanup as kind 5, applied to the v observer and the p listener.
                val listPopupWindow = owner as C_2

                val observer = listPopupWindow.v
                if (observer != null) {
                    if (!observer.isAlive) {
                        listPopupWindow.v = view.viewTreeObserver
                    }

                    listPopupWindow.v.removeGlobalOnLayoutListener(listPopupWindow.p)
                }

                view.removeOnAttachStateChangeListener(this)
            }

            3 -> {
                val holder = owner as i_2
                val context = view.context
                if (holder.a) {
                    context.applicationContext.unregisterComponentCallbacks(holder.e as b0.d_2)
                    holder.a = false
                }
            }

            4 -> {
                val host = owner as m_2

                // Removes the listener only when both it and the manager are non-null.
                host.B?.let { p2 ->
                    host.A?.let { p0 ->
                        p0.removeTouchExplorationStateChangeListener(p2)
                    }
                }
            }

            1 -> {
                val hideViewOnScrollBehavior = owner as HideViewOnScrollBehavior<*>

                // j is set to null after removal, so a later detach does not try to remove it
                // again.
                if (hideViewOnScrollBehavior.j != null && hideViewOnScrollBehavior.i != null) {
                    hideViewOnScrollBehavior.i.removeTouchExplorationStateChangeListener(hideViewOnScrollBehavior.j)
                    hideViewOnScrollBehavior.j = null
                }
            }

            0 -> {
                val hideBottomViewOnScrollBehavior = owner as HideBottomViewOnScrollBehavior<*>

                if (hideBottomViewOnScrollBehavior.o != null && hideBottomViewOnScrollBehavior.n != null) {
                    hideBottomViewOnScrollBehavior.n.removeTouchExplorationStateChangeListener(hideBottomViewOnScrollBehavior.o)
                    hideBottomViewOnScrollBehavior.o = null
                }
            }

            else -> {
                // Catches every kind not handled above; it unregisters this listener and passes
                // null to d.
                view.removeOnAttachStateChangeListener(this)
                (owner as o0_2).d(null)
            }
        }
    }
}
