package app.checkout

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import app.ui.AnimationCallbackListener
import com.xb.xboardnext.vo.PayResVo

/**
 * Shows the payment the panel answered for an order: type 1 is a payment page address, opened
 * outside the app; any other type is a QR link, shown in the pay panel that slides up.
 */
class PayResultTask(val fragment: CheckoutFragment, val payRes: PayResVo, val tradeNo: String) : Runnable {

    override fun run() {
        if (payRes.type == 1) {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payRes.data)))
            return
        }
        // Slides the panel up by its own height, Y from 1 to 0; the listener fills it at the end.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        animation.duration = 300
        animation.setAnimationListener(AnimationCallbackListener(fragment, payRes.data, 1))
        fragment.pay_popupLayout.visibility = View.VISIBLE
        fragment.pay_popupLayout.startAnimation(animation)
    }
}
