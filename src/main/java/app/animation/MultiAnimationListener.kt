package app.animation

import android.view.animation.Animation
import app.checkout.CheckoutFragment
import com.xb.xboardnext.MainActivity

/**
 * Every kind expects a CheckoutFragment target; another target throws ClassCastException on the first
 * callback.
 */
class MultiAnimationListener(private val kind: Int, private val target: Any) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
        when (kind) {
            else -> ((target as CheckoutFragment).activity as MainActivity?)?.setStatusBarColor(2131099777, false)
        }
    }

    override fun onAnimationEnd(animation: Animation) {
        when (kind) {
            else -> (target as CheckoutFragment).apply { pay_popupLayout.visibility = 8; binding?.apply { linkText.text = ""; qrImage.setImageResource(2131231117); linkLabel.text = "二维码链接：" } }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
