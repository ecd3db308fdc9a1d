package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the checkout page and of its pay panel; each field is set once by the constructor. The
 * layout ids are named otherwise, so the constructor arguments follow CheckoutFragment's lookup
 * order and each one lands in the field of its role. The pay panel is filled by
 * AnimationCallbackListener and reset by MultiAnimationListener, which name two views twice:
 * qrcodeText and linkLabel are the link line, qrcodeImage and qrImage the QR code, and linkText is
 * the amount line it clears.
 */
public final class CheckoutBinding implements ViewBinding {
  public final CoordinatorLayout root;
  public final TextView actionButton;
  public final LinearLayout couponLayout;
  public final TextView couponValueText;
  public final Button verifyButton;
  public final TextView planName;
  public final EditText couponInput;
  public final TextView originalPriceText;
  public final LinearLayout methodLayout;
  public final TextView methodValueText;
  public final LinearLayout surplusLayout;
  public final ImageView backButton;
  public final ImageView qrcodeImage;
  public final ImageView qrImage;
  public final TextView surplusText;
  public final TextView balanceText;
  public final LinearLayout balanceLayout;
  public final ImageView actionIcon;
  public final LinearLayout payRadio;
  public final TextView priceText;
  public final TextView subtotalText;
  public final LinearLayout planPps;
  public final TextView amountText;
  public final TextView linkText;
  public final ProgressBar progressBar;
  public final TextView qrcodeText;
  public final TextView linkLabel;
  public final TextView copyButton;
  public final TextView closeButton;
  public final LinearLayout popupLayout;
  public final TextView totalText;
  /** The view ViewRunnable clicks for any mode but 0: the back button. */
  public final View view;

  public CheckoutBinding(CoordinatorLayout root, TextView actionButton, LinearLayout couponLayout,
      TextView couponValueText, Button verifyButton, TextView planName, EditText couponInput,
      TextView originalPriceText, LinearLayout methodLayout, TextView methodValueText,
      LinearLayout surplusLayout, ImageView backButton, ImageView qrcodeImage,
      TextView surplusText, TextView balanceText, LinearLayout balanceLayout,
      ImageView actionIcon, LinearLayout payRadio, TextView priceText, TextView subtotalText,
      LinearLayout planPps, TextView amountText, ProgressBar progressBar, TextView qrcodeText,
      TextView copyButton, TextView closeButton, LinearLayout popupLayout, TextView totalText) {
    this.root = root;
    this.actionButton = actionButton;
    this.couponLayout = couponLayout;
    this.couponValueText = couponValueText;
    this.verifyButton = verifyButton;
    this.planName = planName;
    this.couponInput = couponInput;
    this.originalPriceText = originalPriceText;
    this.methodLayout = methodLayout;
    this.methodValueText = methodValueText;
    this.surplusLayout = surplusLayout;
    this.backButton = backButton;
    this.qrcodeImage = qrcodeImage;
    this.qrImage = qrcodeImage;
    this.surplusText = surplusText;
    this.balanceText = balanceText;
    this.balanceLayout = balanceLayout;
    this.actionIcon = actionIcon;
    this.payRadio = payRadio;
    this.priceText = priceText;
    this.subtotalText = subtotalText;
    this.planPps = planPps;
    this.amountText = amountText;
    this.linkText = amountText;
    this.progressBar = progressBar;
    this.qrcodeText = qrcodeText;
    this.linkLabel = qrcodeText;
    this.copyButton = copyButton;
    this.closeButton = closeButton;
    this.popupLayout = popupLayout;
    this.totalText = totalText;
    this.view = backButton;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }
}
