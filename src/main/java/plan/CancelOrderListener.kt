package plan

import android.content.DialogInterface
import app.checkout.PlanFragment
import app.compat2.TaggedHolder
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.PlanVo
import com.xb.xboardnext.web.ApiClient

/**
 * Confirm button of the buy warning (ButtonClickListener, plan card). With a pending order
 * (tradeNo) that order is cancelled first and TaggedHolder's cancel answer opens checkout; with
 * only the overwrite warning (tradeNo empty) checkout opens at once.
 */
class CancelOrderListener(
    private val tradeNo: String,
    private val planFragment: PlanFragment,
    private val planVo: PlanVo
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (tradeNo.isBlank()) {
            planFragment.openOrderPage(planVo)
            return
        }
        val activity = planFragment.activity as MainActivity? ?: return
        val url = String.format(planFragment.apiUrls["cancel"].toString(), activity.getUrl())
        val params = HashMap<String, String>()
        params["trade_no"] = tradeNo
        // Kinds other than 14, 18 and 19 are TaggedHolder's cancel answer.
        ApiClient.postForm(url, params, TaggedHolder(0, planFragment, planVo))
    }
}
