/*
 * Routes every Animator callback to one of many unrelated owner objects, choosing the branch by
 * the integer kind and casting owner to the type that branch expects. One instance serves start,
 * end, cancel and repeat, and a kind with no branch in a given callback falls back to the
 * adapter's default, which does nothing. The owner must match its kind, or the cast throws
 * ClassCastException only once the animation reports. Several end branches reset fields on the
 * owner to null or false, and kind 10 passes the owner to each entry in its list.
 */
package app.listener

import a4.h_2
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.ActionBarOverlayLayout
import androidx.transition.Transition
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.behavior.HideViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.transformation.ExpandableTransformationBehavior
import d4.r_2
import java.util.ArrayList
import app.compat.X_2

/**
 * kind picks the branch in each callback and owner is cast inside that branch, so the caller must
 * pair them correctly.
 */
class AnimationListener(
    @JvmField val kind: Int,
    @JvmField val owner: Any?
) : AnimatorListenerAdapter() {

    /**
     * Fixes kind 12, so the X_2 target gets its start, end and cancel calls; the view argument is
     * not stored.
     */
    constructor(
        target: X_2,
        view: View
    ) : this(
        kind = 12,
        owner = target
    )

    override fun onAnimationEnd(animation: Animator?) {
        when (kind) {
            3 -> (owner as U3.a_2).e()
            14 -> {
                val overlayLayout = owner as ActionBarOverlayLayout

                overlayLayout.D = null
                overlayLayout.q = false
            }
            12 -> (owner as X_2).a()
            // After notifying the Transition, kind 9 detaches this listener so that a reused
            // animator does not call it again; the !! throws if the animator passed in is null.
            9 -> {
                (owner as Transition).n()
                animation!!.removeListener(this)
            }
            8 -> (owner as LinearLayout).performClick()
            15 -> {
                val expandableTransformationBehavior = owner as ExpandableTransformationBehavior

                expandableTransformationBehavior.i = null
            }
            1 -> (owner as HideViewOnScrollBehavior<*>).s = null
            11 -> {
                val sideSheetBehavior = owner as SideSheetBehavior<*>

                // Once the animation ends, the side sheet is set to state 5, and layout is
                // requested only if the reference still holds a view.
                sideSheetBehavior.x(5)

                val viewRef = sideSheetBehavior.w
                if (viewRef != null && viewRef.get() != null) {
                    (sideSheetBehavior.w.get() as View).requestLayout()
                }
            }
            5 -> {
                val item = owner as h_2

                item.b.setTranslationY(0f)
                item.c(0f)
            }
            // The safe cast lets a null owner pass without error.
            6 -> (owner as View?)?.setVisibility(View.VISIBLE)
            13 -> {
                val message = owner as n4.j

                message.q()
                message.r.start()
            }
            0 -> (owner as HideBottomViewOnScrollBehavior<*>).s = null
            2 -> {
                val bottomSheetBehavior = owner as BottomSheetBehavior<*>

                // Same pattern as kind 11, applied to the bottom sheet with J(5) and its d0
                // reference.
                bottomSheetBehavior.J(5)

                val viewRef = bottomSheetBehavior.d0
                if (viewRef != null && viewRef.get() != null) {
                    (bottomSheetBehavior.d0.get() as View).requestLayout()
                }
            }
            10 -> {
                val tabs = owner as h2.e_2

                // Iterates a copy of tabs.l, so entries that change that list during their
                // callback do not disturb this pass.
                val ll = ArrayList(tabs.l)
                val size = ll.size

                for (i in 0..<size) {
                    (ll[i] as d4.c_2).a(tabs)
                }
            }
            else -> super.onAnimationEnd(animation)
        }
    }

    /**
     * Only kinds 3, 12 and 10 react to the start of an animation.
     */
    override fun onAnimationStart(animation: Animator?) {
        when (kind) {
            3 -> (owner as U3.a_2).f(animation)
            12 -> (owner as X_2).c()
            10 -> {
                val tabs = owner as h2.e_2

                val ll = ArrayList(tabs.l)
                val size = ll.size

                for (i in 0..<size) {
                    (ll[i] as d4.c_2).b(tabs)
                }
            }
            else -> super.onAnimationStart(animation)
        }
    }

    /**
     * Kinds 3 and 12 get a separate cancel call, while kind 14 resets its layout the same way as
     * on end.
     */
    override fun onAnimationCancel(animation: Animator?) {
        when (kind) {
            3 -> (owner as U3.a_2).d()
            14 -> {
                val overlayLayout = owner as ActionBarOverlayLayout

                overlayLayout.D = null
                overlayLayout.q = false
            }
            12 -> (owner as X_2).b()
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        when (kind) {
            7 -> {
                super.onAnimationRepeat(animation)

                val baseIndicatorSpec = owner as r_2

                // The index wraps around the size of e.e. With 3 entries, f steps 0, 1, 2 and back
                // to 0 on each repeat, and g is set to true each time.
                baseIndicatorSpec.f = (baseIndicatorSpec.f + 1) % baseIndicatorSpec.e.e.size
                baseIndicatorSpec.g = true
            }

            4 -> {
                super.onAnimationRepeat(animation)

                val progressDrawable = owner as Y3.a_2

                // The counter grows by one on every repeat, and its new value is passed to e.a.
                progressDrawable.a++
                progressDrawable.e.a(progressDrawable.a)
            }

            else -> super.onAnimationRepeat(animation)
        }
    }
}
