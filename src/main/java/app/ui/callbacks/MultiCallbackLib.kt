/*
 * One class serves three unrelated callback roles, chosen by the constructor that builds it and
 * the method the caller invokes: closing and opening a menu panel, finding text direction from the
 * first strong character, and applying window insets to a bottom sheet's view. Each method casts
 * target to the type its role needs, so an object built for one role throws ClassCastException if
 * it is used for another. The running flag changes meaning with the role: it is a reentrancy guard
 * when a menu closes, the fallback result of isRtl, and a switch in the insets path.
 */
package app.ui.callbacks

import X3.K_2
import X3.N_2
import X3.O_2
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.g0_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import i.I
import app.compat.z0_2
import o.l_2
import o.w_2

class MultiCallbackLib : N_2, w_2 {
    var mode: Int = 0
    /**
     * Held untyped; each method casts it to its own type when it is called.
     */
    val target: Any?
    var running = false

    constructor(mode: Int, target: Any?) {
        this.mode = mode
        this.target = target
    }

    constructor(target: Any?, running: Boolean, mode: Int) {
        this.mode = mode
        this.target = target
        this.running = running
    }

    /**
     * Builds the direction-check role: mode 5, the algorithm as target, and running as the value
     * isDefaultRtl returns.
     */
    constructor(algorithm: k1.f_2?, running: Boolean) : this(5, algorithm) {
        this.running = running
    }

    fun isDefaultRtl(): Boolean {
        return running
    }

    override fun b(
        menu: l_2?,
        allMenusAreClosing: Boolean
    ) {
        val appCompatDelegateImpl = target as I
        // Reentrancy guard: if the work below calls back into this method, the nested call returns
        // at once instead of doing the work again.
        if (running)
            return
        running = true
        val supportActionBarView = appCompatDelegateImpl.a.a.h_3
        if (supportActionBarView != null) {
            val actionMenuPresenter = supportActionBarView.A
            if (actionMenuPresenter != null) {
                actionMenuPresenter.d()
                val openOverflowMenuPopupHelper = actionMenuPresenter.B
                if (openOverflowMenuPopupHelper != null && openOverflowMenuPopupHelper.b())
                    openOverflowMenuPopupHelper.i.dismiss()
            }
        }
        appCompatDelegateImpl.b.onPanelClosed(108, menu)
        running = false
    }

    // First-strong direction check; without an algorithm the default direction is used.
    fun isRtl(charSequence: CharSequence?, length: Int): Boolean {
        // Rejects a null text, a negative length or a length beyond the text, so a length of 5 on
        // a 3-character text throws.
        if (charSequence == null || length < 0 || charSequence.length - length < 0)
            throw IllegalArgumentException()
        val algorithm = target as k1.f_2? ?: return isDefaultRtl()
        // 2 means undecided, 0 right-to-left and 1 left-to-right; the loop breaks at the first
        // character that decides.
        var rtl = 2
        for (index in 0 until length step 1) {
            if (rtl == 2) {
                val b = Character.getDirectionality(charSequence[index])
                // These are Character's directionality codes: 0 is left-to-right, 1 and 2 are
                // right-to-left, 14 and 15 are the left-to-right embedding and override, and 16
                // and 17 are the right-to-left ones. Any other code, such as a digit's, leaves the
                // result undecided, so digits followed by a Hebrew letter give true.
                if (b != 0.toByte())
                    if ((b == 1.toByte()) || (b == 2.toByte()))
                        rtl = 0
                    else
                        when (b) {
                            14.toByte(), 15.toByte() -> {
                                rtl = 1
                            }
                            16.toByte(), 17.toByte() -> {
                                rtl = 0
                            }
                            else -> {}
                        }
                else
                    rtl = 1
            } else
                break
        }
        when (rtl) {
            0 -> return true
            1 -> return false
        }
        // Reached when no character in range decides, including when length is 0.
        return isDefaultRtl()
    }

    override fun g(
        view: View?,
        insets: z0_2,
        padding: O_2?
    ): z0_2 {
        val impl = insets.a
        val systemInsets = impl.g(519)
        val gestureInsets = impl.g(32)
        val bottomSheetBehavior = target as BottomSheetBehavior<*>
        val initialPadding = systemInsets
        bottomSheetBehavior.D = initialPadding.b
        // In a right-to-left layout the padding's a and c sides swap below, so start takes c and
        // end takes a.
        val isLayoutRtl = K_2.l(view!!)
        var bottom = view.paddingBottom
        var start = view.paddingLeft
        var end = view.paddingRight
        if (bottomSheetBehavior.v) {
            bottomSheetBehavior.C = insets.a()
            // Bottom padding is rebuilt from padding.d plus C rather than added to the current
            // value, so repeated inset passes do not pile up; d=8 and C=48 give 56 every time.
            bottom = padding!!.d + bottomSheetBehavior.C
        }
        if (bottomSheetBehavior.w) {
            val left = if (isLayoutRtl) padding!!.c else padding!!.a
            // In a left-to-right layout, padding.a=16 and an inset a=24 give a start padding of
            // 40.
            start = left + initialPadding.a
        }
        if (bottomSheetBehavior.x) {
            val right = if (isLayoutRtl) padding!!.a else padding!!.c
            end = right + initialPadding.c
        }
        val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // Margins are copied from the insets only where they differ, and layoutParams is
        // reassigned only then, because setting it requests a new layout.
        var paddingChanged = false
        if (bottomSheetBehavior.z && marginLayoutParams.leftMargin != initialPadding.a) {
            marginLayoutParams.leftMargin = initialPadding.a
            paddingChanged = true
        }
        if (bottomSheetBehavior.A && marginLayoutParams.rightMargin != initialPadding.c) {
            marginLayoutParams.rightMargin = initialPadding.c
            paddingChanged = true
        }
        if (bottomSheetBehavior.B) {
            if (marginLayoutParams.topMargin != initialPadding.b) {
                marginLayoutParams.topMargin = initialPadding.b
                paddingChanged = true
            }
        }
        if (paddingChanged) {
            view.layoutParams = marginLayoutParams
        }
        view.setPadding(start, view.paddingTop, end, bottom)
        val animating = running
        if (animating) {
            bottomSheetBehavior.t = gestureInsets.d
        }
        // Q() runs only when v or running is set; on both paths the insets are returned unchanged
        // for the caller to pass on.
        if (!(bottomSheetBehavior.v || animating))
            return insets
        bottomSheetBehavior.Q()
        return insets
    }

    /**
     * Forwards the opened menu and always reports it as handled by returning true.
     */
    override fun i(menu: l_2?): Boolean {
        (target as I).b.onMenuOpened(108, menu)
        return true
    }

}
