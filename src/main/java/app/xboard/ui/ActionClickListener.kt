/*
 * Handles two kinds of clicks, chosen by kind: with kind 0 it starts or stops the background
 * service from the home screen, otherwise it selects a payment method on the checkout screen. The
 * constructor takes untyped arguments and each handler casts them to the types its case needs, so
 * a caller must pass the matching objects for its kind or the casts throw ClassCastException. In
 * the payment case a Ref.ObjectRef holds the last selected row view; each click clears that row,
 * marks the new one, recomputes method_value and refreshes the price summary.
 */
package app.xboard.ui

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.PaymentVo
import com.xb.xboardnext.vo.PlanVo
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Settings
import kotlin.jvm.internal.Ref
import app.binding.HomeBinding
import app.checkout.CheckoutFragment

/** Click handler for the start/stop button and for payment-method selection. */
class ActionClickListener(t: Any?, fragment: Fragment, m1: Any?, i: View, extra: View, private val kind: Int) : View.OnClickListener {

    /**
     * Holds the MainActivity for kind 0 and the last-selection Ref.ObjectRef for other kinds.
     */
    private val target: Any? = t
    private val view: View = i
    private val fragment: Any? = fragment
    private val data: Any? = m1
    /**
     * For kind 0 an ImageView whose animation is cleared on stop; otherwise the row view stored as
     * the new last selection.
     */
    private val icon: View = extra

    override fun onClick(v: View) {
        // Any kind other than 0 goes to payment selection, so no value is rejected.
        when (kind) {
            0 -> handleFabCallback(v)
            else -> handleSelectAction()
        }
    }

    /** FAB start/stop callback. */
    private fun handleFabCallback(v: View) {
        val activity = target as MainActivity
        val f2 = fragment as HomeFragment
        val binding = data as HomeBinding
        val v0 = view as ImageView
        val btn = icon as ImageView

        // Only Stopped and Started act; any other status makes the click do nothing.
        when (activity.statusState.value) {
            Status.Stopped -> {
                // A negative selected profile means none is chosen, so a warning is shown and the
                // service is not started.
                if (Settings.selectedProfile < 0) {
                    activity.showToaskWarning(f2.getString(R.string.xh_config_NO))
                    return
                }
                // The button is disabled here and enabled again in the Started branch.
                v.isEnabled = false
                activity.startService()
                binding.profilePanel.setImageResource(R.drawable.icon_stop)
                activity.onServiceStatusChanged(Status.Started)
                // The fragment's status and mode clients are disconnected while the service runs
                // and connected again in the Started branch below.
                f2.statusClient.disconnect()
                f2.clashModeClient.disconnect()
                v0.visibility = View.GONE
            }
            Status.Started -> {
                v.isEnabled = true
                BoxService.stop()
                binding.profilePanel.setImageResource(R.drawable.icon_start)
                btn.clearAnimation()
                activity.onServiceStatusChanged(Status.Stopped)
                f2.statusClient.connect()
                f2.clashModeClient.connect()
                v0.visibility = View.GONE
            }
            else -> {}
        }
    }

    /** Payment-method selection. */
    private fun handleSelectAction() {
        val lastSelect = target as Ref.ObjectRef<Any?>
        val pFragment = fragment as CheckoutFragment
        val pay = data as PaymentVo
        val icon0 = view as CheckBox
        val layoutVp2 = lastSelect.element

        // On the first selection element is null and no earlier row is reset.
        if (layoutVp2 != null) {
            val lastCheck: CheckBox? = (layoutVp2 as View).findViewById(R.id.icon_select)
            lastCheck?.isChecked = false
            val mark: ImageView? = (lastSelect.element as View?)?.findViewById(R.id.icon_mark)
            mark?.setImageResource(R.drawable.icon_up)
        }

        pFragment.selectedPayment = pay
        val status = pFragment.planData
        // method_value is reset to 0 first, so a method with neither fee leaves no fee from an
        // earlier selection.
        pFragment.planData.method_value = 0.0

        val fplanVo = status as PlanVo
        // A positive percentage fee takes precedence over the fixed fee and applies to price_num
        // minus value_num, surplus_amount and the activity balance. Example: 10 percent with
        // price_num 100, value_num 20, surplus_amount 10 and balance 5 gives 0.1 × (100 − 35) =
        // 6.5.
        if (pay.handling_fee_percent != null && pay.handling_fee_percent.toDouble() > 0) {
            val eActivity = pFragment.activity as MainActivity?
            val balance = eActivity?.balance!!
            pFragment.planData.method_value = (
                pay.handling_fee_percent.toDouble() / 100 *
                    (fplanVo.price_num - (fplanVo.value_num + (fplanVo.surplus_amount + balance)))
            )
        } else if (pay.handling_fee_fixed > 0) {
            // Used only when no positive percentage is set; the fixed fee is taken as is.
            pFragment.planData.method_value = (
                pay.handling_fee_fixed.toDouble()
            )
        }
        // Called after method_value is set so the summary shows the new fee.
        pFragment.updatePriceSummary()
        // performClick toggles the new row's checkbox.
        icon0.performClick()
        // Stored so the next selection can reset this row.
        lastSelect.element = icon
    }
}
