/*
 * Routes clicks on the invite wallet screen to InviteFragment actions, with type choosing the
 * action: opening the withdraw or transfer dialog, copying the invite link, sharing or saving.
 */
package app.invite

import android.view.View
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.InviteVo

class WalletClickListener(val fragment: InviteFragment, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> fragment.showTransferDialog("withdraw")
            1 -> {
                // With at least one code, the first one is copied as <base url>/?code=<code>; with
                // none, requestSave runs instead.
                if (fragment.codes != null && !fragment.codes!!.isEmpty()) {
                    val vo = fragment.codes!![0] as InviteVo
                    if (fragment.getActivity() != null) {
                        (fragment.getActivity() as MainActivity).copyText(String.format("%s/?code=%s", (fragment.getActivity() as MainActivity?)?.getUrl(), vo.code))
                    }
                } else {
                    fragment.requestSave()
                }
            }
            // Reuses the listener already attached to the other share button.
            2 -> fragment.shareInvite2.performClick()
            3 -> fragment.requestSave()
            else -> fragment.showTransferDialog("transfer")
        }
    }
}
