package app.animation

import android.view.animation.Animation
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.checkout.OrderDetailFragment
import com.xb.xboardnext.MainActivity

/**
 * kind decides the target type. 0 and 1 expect a SwipeRefreshLayout and any other value expects an
 * OrderDetailFragment. A mismatched target throws ClassCastException on the first callback.
 */
class MultiAnimationListener(private val kind: Int, private val target: Any) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
        when (kind) {
            0, 1 -> {}
            else -> ((target as OrderDetailFragment).activity as MainActivity?)?.showProgress(2131099777, false)
        }
    }

    override fun onAnimationEnd(animation: Animation) {
        when (kind) {
            0 -> (target as SwipeRefreshLayout).apply {
                    if (j) { G.apply { setAlpha(255); start() }; if (L) i?.onRefresh(); u = A.top } else { l() }
                }
            1 -> (target as SwipeRefreshLayout).apply {
                    I_2 = RefreshAnimation(this, 1).apply { duration = 150 }.also {
                        A.animationListener = null; A.clearAnimation(); A.startAnimation(it)
                    }
                }
            else -> (target as OrderDetailFragment).apply { requireView().visibility = 8; binding?.apply { linkText.text = ""; qrImage.setImageResource(2131231117); linkLabel.text = "二维码链接：" } }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
