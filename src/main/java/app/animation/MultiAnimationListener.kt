/*
 * Listener for a view Animation that, for any kind, restores the normal status bar color when the
 * animation starts, then hides the payment popup and resets its QR content when it ends.
 */
package app.animation

import android.view.View
import android.view.animation.Animation
import app.checkout.CheckoutFragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R

/**
 * Every kind expects a CheckoutFragment target; another target throws ClassCastException on the first
 * callback.
 */
class MultiAnimationListener(private val kind: Int, private val target: Any) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
        // kind is matched, but only the else branch exists, so every kind behaves the same. A null
        // activity skips the color change.
        when (kind) {
            else -> ((target as CheckoutFragment).activity as MainActivity?)?.setStatusBarColor(R.color.status_bar_normal, false)
        }
    }

    override fun onAnimationEnd(animation: Animation) {
        when (kind) {
            else -> (target as CheckoutFragment).apply { pay_popupLayout.visibility = View.GONE; binding?.apply { linkText.text = ""; qrImage.setImageResource(R.drawable.pay_qr_placeholder); linkLabel.text = "二维码链接：" } }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
