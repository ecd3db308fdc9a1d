/*
 * Runs the follow-up step when an animation finishes, and the kind picks the step. Kind 0 closes a
 * full-screen dialog and then queues a MainActivity task on the UI thread. Other kinds fill a
 * checkout pay panel once its entry animation ends. They set the status bar colour, the amount,
 * the QR link text, the button handlers and the QR image, all from the same link string.
 */
package app.ui

import android.view.View
import android.view.animation.Animation

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.web.QrCodes

import app.checkout.CheckoutClickListener
import app.checkout.CheckoutFragment

import app.xboard.ui.FullScreenDialog

import app.util.AppFormats

/**
 * Kind 0 expects a FullScreenDialog owner and a MainActivity extra. Any other kind expects a
 * CheckoutFragment owner (its pay panel) and the QR link string as extra.
 */
class AnimationCallbackListener(
    val owner: View.OnCreateContextMenuListener,
    val extra: Any,
    val kind: Int
) : Animation.AnimationListener {

    // Animation.AnimationListener
    override fun onAnimationEnd(animation0: Animation) {
        when (kind) {
            0 -> {
                (owner as FullScreenDialog).dismiss()
                val mainActivity = extra as MainActivity
                // The task goes through runOnUiThread after dismiss, so it runs with the dialog
                // already closed.
                mainActivity.runOnUiThread(MainActivityTask(mainActivity, 4))
                return
            }

            else -> {
                val s = extra as String
                val payFragment = owner as CheckoutFragment
                val mainActivity0 = payFragment.activity as MainActivity?
                if (mainActivity0 != null) {
                    mainActivity0.setStatusBarColor(R.color.pay_status_bar, true)
                }
                val binding = payFragment.binding
                // A null binding means the fragment's view is gone, so the panel is left
                // untouched.
                if (binding != null) {
                    try {
                        val totalAmount = payFragment.orderData?.total_amount ?: 0.0
                        // A missing order or a missing fee counts as 0.0. A total of 10.0 with a
                        // handling amount of 0.5 shows 10.5, and no order at all shows 0.0.
                        val amount = totalAmount + (payFragment.orderData?.handling_amount ?: 0.0)
                        binding.amountText.text = AppFormats.formatPrice(amount)
                        binding.qrcodeText.text = "二维码链接：" + s
                        binding.closeButton.setOnClickListener(CheckoutClickListener(3, payFragment))
                        // The copy button gets ButtonClickListener kind 12 with the same link, and
                        // that kind copies it through the host activity.
                        binding.copyButton.setOnClickListener(ButtonClickListener(12, payFragment, s))
                        QrCodes.renderQrCode(binding.qrcodeImage, s)
                    } catch (exception0: Exception) {
                        // Any failure while filling the panel is printed and dropped, and fields
                        // set before it keep their new values.
                        exception0.printStackTrace()
                    }
                }
                return
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
