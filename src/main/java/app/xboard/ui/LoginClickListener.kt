/*
 * Handles clicks on the login screen, with kind choosing the action. The activity's action field
 * (login, reg or pwd) holds the current mode. Kinds 2 and 3 and the fallback branch switch that
 * mode and show the matching fields, and kind 0 checks the fields of the current mode before
 * calling login or submitRequest. Kinds 5 and 6 open the web view and save the current title in
 * captcha, so that the fallback branch can restore it when the view closes.
 */
package app.xboard.ui

import android.view.View
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.LoginActivity
import com.xb.xboardnext.vo.SendVo

class LoginClickListener(
    private val activity: LoginActivity,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            // This is the submit action: login mode checks only the email, the password and the
            // agreement box, while the other modes check the register or reset form.
            0 -> {
                val email = activity.etUsername.text.toString()
                val pwdText = activity.etPassword.text.toString()
                if (activity.action == "login") {
                    // isBlank also rejects input made only of whitespace, so a field holding "  "
                    // counts as empty.
                    if (email.isBlank() || pwdText.isBlank()) {
                        activity.showToaskWarning("${activity.getString(R.string.error_attemp_reg_str)} ${activity.getString(R.string.empty_field)}")
                        return
                    }
                    if (!activity.loginAgree.isChecked) {
                        activity.showToaskWarning(activity.getString(R.string.shared_terms_need_to_check))
                        return
                    }
                    // The keyboard is hidden only after every check has passed, just before the
                    // request starts.
                    activity.hideKeyboard()
                    activity.login(email, pwdText, true, activity.progressBar)
                } else {
                    // Any action other than login comes here, so reg and pwd share one path and
                    // differ only in the agreement check below.
                    val pwd = activity.binding.etNewPassword.text.toString()
                    val emailCode = activity.binding.etEmailCode.text.toString()
                    val confrimPwd = activity.binding.etConfirmPassword.text.toString()
                    // SendVo starts with five empty strings and is filled field by field. It is
                    // built before validation but is sent only when every check passes.
                    val sendVo = SendVo("", "", "", "", "").apply {
                        password = pwd
                        this.confrimPwd = confrimPwd
                        this.email = email
                        email_code = emailCode
                        invite_code = activity.binding.etInviteCode.text.toString()
                    }
                    // The checks run in a fixed order and report only the first failure; for
                    // example, a blank code together with mismatched passwords shows only the code
                    // warning.
                    if (emailCode.isBlank()) {
                        // replace removes a fixed substring from the localized message before the
                        // empty-field suffix is added; if the message lacks that substring, the
                        // text is unchanged.
                        activity.showToaskWarning("${activity.getString(R.string.shared_default_require_mesage).replace("邮箱验证码", "")} ${activity.getString(R.string.empty_field)}")
                    } else if (pwd.isBlank() || confrimPwd.isBlank()) {
                        activity.showToaskWarning("${activity.getString(R.string.shared_password_empty)} ${activity.getString(R.string.empty_field)}")
                    } else if (pwd != confrimPwd) {
                        activity.showToaskWarning(activity.getString(R.string.error_passwords_do_not_match))
                    } else if (activity.action == "reg" && !activity.loginAgree.isChecked) {
                        // Only registration requires the agreement box; password reset skips this
                        // check.
                        activity.showToaskWarning(activity.getString(R.string.shared_terms_need_to_check))
                    } else {
                        activity.submitRequest(activity.action, sendVo)
                    }
                }
            }
            // This is the send-code action: it posts only the email, under the action "send",
            // whatever the current mode is.
            1 -> {
                val sendVo = SendVo("", "", "", "", "").apply {
                    this.email = activity.etUsername.text.toString()
                }
                if (sendVo.email.isBlank()) {
                    activity.showToaskWarning("${activity.getString(R.string.shared_email_require).replace("请输入", "")} ${activity.getString(R.string.empty_field)}")
                } else {
                    activity.submitRequest("send", sendVo)
                }
            }
            2 -> { // switch to registration mode
                activity.showError(activity.getString(R.string.shared_policy_and_terms_reg_tip))
                activity.etPassword.visibility = View.GONE
                activity.binding.loginOnlyGroup.visibility = View.GONE
                activity.binding.emailCodeGroup.visibility = View.VISIBLE
                activity.binding.etInviteCode.visibility = View.VISIBLE
                activity.binding.agreementGroup.visibility = View.VISIBLE
                activity.btnLogin.text = activity.getString(R.string.shared_register)
                // action is set last, so the next kind-0 click checks the registration form.
                activity.action = "reg"
            }
            3 -> { // switch to password reset mode
                activity.showError(activity.getString(R.string.error_forget_password_str))
                activity.etPassword.visibility = View.GONE
                activity.binding.loginOnlyGroup.visibility = View.GONE
                activity.binding.emailCodeGroup.visibility = View.VISIBLE
                // Reset mode hides the invite code and the agreement group, which matches kind 0
                // checking the agreement only for reg.
                activity.binding.etInviteCode.visibility = View.GONE
                activity.binding.agreementGroup.visibility = View.GONE
                activity.btnLogin.text = activity.getString(R.string.shared_reset_password)
                activity.action = "pwd"
            }
            // Kinds 4 and 8 both forward to loginAgree, so the check state changes in one place.
            4 -> {
                activity.loginAgree.performClick()
            }
            5 -> {
                // The current title is kept in captcha so that the fallback branch can put it back
                // when the web view closes.
                activity.captcha = activity.binding.tvTitle.text.toString()
                activity.showError(activity.getString(R.string.utm_service_terms_and_conditions_label))
                activity.webview.visibility = View.VISIBLE
                // setting1 holds the terms of service (AbstractActivity.getCustomData).
                activity.initPrivteSerive("setting1", activity.webview)
            }
            6 -> {
                activity.captcha = activity.binding.tvTitle.text.toString()
                activity.showError(activity.getString(R.string.utm_shared_privacy_policy_label))
                activity.webview.visibility = View.VISIBLE
                activity.initPrivteSerive("setting2", activity.webview)
            }
            7 -> {
                System.err.println("=======binding.loginAgree ${activity.loginAgree.isChecked}")
                // The loginAgree1 image shows the current check state of loginAgree.
                if (activity.loginAgree.isChecked) {
                    activity.loginAgree1.setImageResource(R.drawable.ic_checkbox_checked_active)
                } else {
                    activity.loginAgree1.setImageResource(R.drawable.ic_checkbox_unchecked_disabled)
                }
                activity.hideKeyboard()
            }
            8 -> {
                activity.loginAgree.performClick()
            }
            else -> { // close the web view, restoring the previous title or the login mode
                activity.binding.backButton.visibility = View.INVISIBLE
                activity.binding.tvTitle.setText("")
                activity.binding.webView.visibility = View.GONE
                // A non-blank captcha holds the title that kinds 5 or 6 saved, so only that title
                // comes back and the mode stays the same; otherwise the screen returns to login
                // mode.
                if (!activity.captcha.isBlank()) {
                    activity.showError(activity.captcha)
                    // captcha is cleared so that a later close, with nothing saved, resets the
                    // screen to login mode.
                    activity.captcha = ""
                } else {
                    activity.etPassword.visibility = View.VISIBLE
                    activity.binding.loginOnlyGroup.visibility = View.VISIBLE
                    activity.binding.emailCodeGroup.visibility = View.GONE
                    activity.binding.etInviteCode.visibility = View.GONE
                    // The agreement group shows again because login mode also requires the box.
                    activity.binding.agreementGroup.visibility = View.VISIBLE
                    activity.btnLogin.text = activity.getString(R.string.shared_login)
                    activity.action = "login"
                }
            }
        }
    }
}
