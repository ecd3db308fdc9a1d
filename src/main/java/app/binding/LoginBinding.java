/*
 * Inflates the login layout and binds its views, root included, into twenty-four typed fields.
 * inflate is the way in: it inflates activity_login with no parent, looks up each child by id and
 * passes the views to the constructor in parameter order. getRoot then returns the FrameLayout
 * root. Several fields hold views whose ids carry other names, so the id list in inflate, not the
 * field name, shows which view a field holds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.xb.xboardnext.R;

/**
 * Views of the login screen (activity_login), one final field per view, each set once by the
 * constructor. The three groups are shown and hidden together when the screen switches between
 * login, registration and password reset.
 */
public final class LoginBinding implements ViewBinding {
  public final FrameLayout root;
  public final TextView backButton;
  public final TextView tvTitle;
  public final EditText etUsername;
  public final EditText etPassword;
  public final LinearLayout emailCodeGroup;
  public final EditText etEmailCode;
  public final TextView emailSend;
  public final EditText etNewPassword;
  public final EditText etConfirmPassword;
  public final EditText etInviteCode;
  public final LinearLayout loginOnlyGroup;
  public final CheckBox cbRememberMe;
  public final TextView layoutRegister;
  public final TextView layoutForget;
  public final LinearLayout agreementGroup;
  public final CheckBox loginAgree;
  public final ImageView agreeIcon;
  public final TextView btnSendCode;
  public final TextView btnSwitch;
  public final TextView btnForget;
  public final Button btnLogin;
  public final WebView webView;
  public final ProgressBar progressBar;

  /**
   * Public, so a binding can also be built from views obtained elsewhere. Arguments are stored
   * unchecked.
   */
  public LoginBinding(
      FrameLayout root,
      TextView backButton,
      TextView tvTitle,
      EditText etUsername,
      EditText etPassword,
      LinearLayout emailCodeGroup,
      EditText etEmailCode,
      TextView emailSend,
      EditText etNewPassword,
      EditText etConfirmPassword,
      EditText etInviteCode,
      LinearLayout loginOnlyGroup,
      CheckBox cbRememberMe,
      TextView layoutRegister,
      TextView layoutForget,
      LinearLayout agreementGroup,
      CheckBox loginAgree,
      ImageView agreeIcon,
      TextView btnSendCode,
      TextView btnSwitch,
      TextView btnForget,
      Button btnLogin,
      WebView webView,
      ProgressBar progressBar) {
    this.root = root;
    this.backButton = backButton;
    this.tvTitle = tvTitle;
    // Holds the view with id login_email.
    this.etUsername = etUsername;
    this.etPassword = etPassword;
    this.emailCodeGroup = emailCodeGroup;
    this.etEmailCode = etEmailCode;
    this.emailSend = emailSend;
    this.etNewPassword = etNewPassword;
    this.etConfirmPassword = etConfirmPassword;
    this.etInviteCode = etInviteCode;
    this.loginOnlyGroup = loginOnlyGroup;
    this.cbRememberMe = cbRememberMe;
    this.layoutRegister = layoutRegister;
    this.layoutForget = layoutForget;
    this.agreementGroup = agreementGroup;
    this.loginAgree = loginAgree;
    this.agreeIcon = agreeIcon;
    // btnSendCode, btnSwitch and btnForget hold the views with ids login_agree_text, login_terms
    // and login_privacy, in that order. The view with id login_email_send is emailSend.
    this.btnSendCode = btnSendCode;
    this.btnSwitch = btnSwitch;
    this.btnForget = btnForget;
    // Holds login_submit, the binding's only Button.
    this.btnLogin = btnLogin;
    this.webView = webView;
    this.progressBar = progressBar;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * The returned views are not attached to any window, so the caller must attach getRoot() itself.
   */
  public static LoginBinding inflate(LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the layout's own root comes back unattached. Its
    // layout_ attributes are not applied, since there is no parent to build layout params from.
    View root = inflater.inflate(R.layout.activity_login, null, false);
    // findChildViewById gives null for an id it cannot find, so a missing view leaves its field
    // null instead of failing here. A view of the wrong type throws ClassCastException at this
    // call, and the layout's root must be a FrameLayout for the first cast.
    return new LoginBinding(
        (FrameLayout) root,
        ViewBindings.findChildViewById(root, R.id.login_back),
        ViewBindings.findChildViewById(root, R.id.tv_title),
        ViewBindings.findChildViewById(root, R.id.login_email),
        ViewBindings.findChildViewById(root, R.id.login_password),
        ViewBindings.findChildViewById(root, R.id.login_code_group),
        ViewBindings.findChildViewById(root, R.id.login_email_code),
        ViewBindings.findChildViewById(root, R.id.login_email_send),
        ViewBindings.findChildViewById(root, R.id.login_new_password),
        ViewBindings.findChildViewById(root, R.id.login_confirm_password),
        ViewBindings.findChildViewById(root, R.id.login_invite_code),
        ViewBindings.findChildViewById(root, R.id.login_only_group),
        ViewBindings.findChildViewById(root, R.id.login_remember),
        ViewBindings.findChildViewById(root, R.id.login_register),
        ViewBindings.findChildViewById(root, R.id.login_forget),
        ViewBindings.findChildViewById(root, R.id.login_agreement_group),
        ViewBindings.findChildViewById(root, R.id.login_agree),
        ViewBindings.findChildViewById(root, R.id.login_agree_icon),
        ViewBindings.findChildViewById(root, R.id.login_agree_text),
        ViewBindings.findChildViewById(root, R.id.login_terms),
        ViewBindings.findChildViewById(root, R.id.login_privacy),
        ViewBindings.findChildViewById(root, R.id.login_submit),
        ViewBindings.findChildViewById(root, R.id.login_web_view),
        ViewBindings.findChildViewById(root, R.id.progress_bar));
  }
}
