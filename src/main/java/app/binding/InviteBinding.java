/*
 * Holds direct references to the invite page's views, so callers read them as typed fields instead
 * of looking them up by id. The constructor copies its sixteen arguments into the fields of the
 * same names, and getRoot returns the root CoordinatorLayout as ViewBinding requires. Nothing here
 * inflates or checks the views, so a null passed in stays null.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the invite page; each field is set once by the constructor. Many TextViews are
 * adjacent, so keep the argument order as declared.
 */
public final class InviteBinding implements ViewBinding {
  public final CoordinatorLayout root;
  public final TextView balanceText;
  public final TextView createInvite;
  public final LinearLayout itemInviteCode;
  public final LinearLayout itemInviteM1;
  public final LinearLayout itemInviteM2;
  /**
   * The only ImageView here. Apart from the root and the three item rows, which are LinearLayouts,
   * every other field is a TextView.
   */
  public final ImageView backButton;
  public final TextView shareInvite2;
  public final TextView shareInvite1;
  public final TextView registeredCount;
  public final TextView totalCommission;
  public final TextView pendingCommission;
  public final TextView commissionRate;
  public final TextView commission;
  public final TextView transferBtn;
  public final TextView withdrawBtn;

  /**
   * shareInvite2 comes before shareInvite1 in both the parameters and the fields, so positional
   * callers must pass the second share view first.
   */
  public InviteBinding(CoordinatorLayout root, TextView balanceText, TextView createInvite,
      LinearLayout itemInviteCode, LinearLayout itemInviteM1, LinearLayout itemInviteM2,
      ImageView backButton, TextView shareInvite2, TextView shareInvite1,
      TextView registeredCount, TextView totalCommission, TextView pendingCommission,
      TextView commissionRate, TextView commission, TextView transferBtn, TextView withdrawBtn) {
    this.root = root;
    this.balanceText = balanceText;
    this.createInvite = createInvite;
    this.itemInviteCode = itemInviteCode;
    this.itemInviteM1 = itemInviteM1;
    this.itemInviteM2 = itemInviteM2;
    this.backButton = backButton;
    this.shareInvite2 = shareInvite2;
    this.shareInvite1 = shareInvite1;
    this.registeredCount = registeredCount;
    this.totalCommission = totalCommission;
    this.pendingCommission = pendingCommission;
    this.commissionRate = commissionRate;
    this.commission = commission;
    this.transferBtn = transferBtn;
    this.withdrawBtn = withdrawBtn;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }
}
