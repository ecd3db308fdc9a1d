/*
 * Checks the transfer or withdraw dialog input when its button is pressed, then posts the request.
 * A transfer needs a positive amount, which is stored in params as whole cents. A withdrawal needs
 * a non-blank account, which is stored along with the chosen method. The endpoint is the apiUrls
 * template named by params["type"], formatted with the base URL, and WithdrawCallback receives the
 * reply along with params and the dialog's cancel button.
 */
package app.invite

import android.view.View
import android.widget.Button
import android.widget.EditText
import app.dispatch2.WithdrawCallback
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import kotlin.jvm.internal.Ref

/**
 * method is a Ref.ObjectRef whose element is read at click time, so a method chosen after this
 * listener was built is the one sent.
 */
class WithdrawClickListener(val isTransfer: Boolean, val amountInput: EditText, val activity: MainActivity, val params: LinkedHashMap<String, Any>, val accountInput: EditText, val method: Ref.ObjectRef<String>, val fragment: InviteFragment, val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        if (isTransfer) {
            // Input that is not a number counts as no amount.
            val amount = amountInput.text.toString().toDoubleOrNull() ?: 0.0
            // Zero or negative amounts stop with a warning, and nothing is sent.
            if (amount <= 0.0) {
                activity.showToaskWarning("请输入转入金额")
                return
            } else {
                // The amount is scaled by 100 and rounded to whole cents, so 12.5 is sent as 1250.
                params["transfer_amount"] = Math.round(amount * 100.0)
            }
        } else {
            // isBlank treats whitespace-only input as empty, but the account is stored untrimmed.
            if (accountInput.text.isBlank()) {
                activity.showToaskWarning("请输入提现账号")
                return
            } else {
                params["withdraw_method"] = method.element
                params["withdraw_account"] = accountInput.text.toString()
            }
        }
        val btn = rootView.findViewById<Button>(R.id.cancelButton)
        // params must already hold a "type" entry that names the apiUrls template for this
        // request.
        val format1 = String.format(fragment.apiUrls[params["type"] as String?].toString(), (fragment.getActivity() as MainActivity?)?.getUrl())
        ApiClient.postJson(format1, JsonUtil.gson.toJson(params), WithdrawCallback(fragment, isTransfer, params, btn))
    }
}
