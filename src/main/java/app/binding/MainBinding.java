package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.layout.LayoutBinding;

/**
 * Views of the main screen, one final field per view, each set once by the constructor. Fields
 * keep their concrete widget types, so callers use them without casts. Two fields, root and
 * coordinator, are both CoordinatorLayouts and must not be confused.
 */
public final class MainBinding implements LayoutBinding {
  public final CoordinatorLayout root;
  public final TextView titleText;
  public final TextView subtitleText;
  public final TextView countText;
  public final LinearLayout headerPanel;
  public final MaterialCardView card;
  public final RecyclerView recyclerView;
  public final ImageView avatar;
  public final TextView nameText;
  public final TextView emailText;
  public final LinearLayout accountRow;
  public final TextView footerText;
  public final CoordinatorLayout coordinator;
  public final ImageView iconImage;
  public final LinearLayout actionsPanel;
  public final ImageView deleteButton;
  public final ImageView shareIcon;
  public final Spinner layoutSelect;
  public final ImageView starIcon;
  public final ImageView thumbnail;
  public final ImageView typeIcon;
  public final LinearLayout dateRow;
  public final LinearLayout linkRow;
  public final LinearLayout sizeRow;
  public final TextView dateText;
  public final TextView linkText;
  public final TextView sizeText;
  public final ImageView closeIcon;
  public final ImageView menuIcon;
  public final LinearLayout emptyPanel;
  public final ListView listView;
  public final LinearLayout errorPanel;
  public final ImageView errorIcon;
  public final ProgressBar progressBar;
  public final LinearLayout loadingPanel;
  public final TextView errorText;
  public final LinearLayout profilePanel;
  public final TextView typeText;
  public final LinearLayout bottomPanel;

  /**
   * Many arguments share a type, so a swapped pair still compiles and silently binds the wrong
   * view; callers must pass views in exactly this order.
   */
  public MainBinding(
      CoordinatorLayout root,
      TextView titleText,
      TextView subtitleText,
      TextView countText,
      LinearLayout headerPanel,
      MaterialCardView card,
      RecyclerView recyclerView,
      ImageView avatar,
      TextView nameText,
      TextView emailText,
      LinearLayout accountRow,
      TextView footerText,
      CoordinatorLayout coordinator,
      ImageView iconImage,
      LinearLayout actionsPanel,
      ImageView deleteButton,
      ImageView shareIcon,
      Spinner layoutSelect,
      ImageView starIcon,
      ImageView thumbnail,
      ImageView typeIcon,
      LinearLayout dateRow,
      LinearLayout linkRow,
      LinearLayout sizeRow,
      TextView dateText,
      TextView linkText,
      TextView sizeText,
      ImageView closeIcon,
      ImageView menuIcon,
      LinearLayout emptyPanel,
      ListView listView,
      LinearLayout errorPanel,
      ImageView errorIcon,
      ProgressBar progressBar,
      LinearLayout loadingPanel,
      TextView errorText,
      LinearLayout profilePanel,
      TextView typeText,
      LinearLayout bottomPanel) {
    this.root = root;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.countText = countText;
    this.headerPanel = headerPanel;
    this.card = card;
    this.recyclerView = recyclerView;
    this.avatar = avatar;
    this.nameText = nameText;
    this.emailText = emailText;
    this.accountRow = accountRow;
    this.footerText = footerText;
    // A second CoordinatorLayout separate from root; keep the two distinct.
    this.coordinator = coordinator;
    this.iconImage = iconImage;
    this.actionsPanel = actionsPanel;
    this.deleteButton = deleteButton;
    this.shareIcon = shareIcon;
    this.layoutSelect = layoutSelect;
    this.starIcon = starIcon;
    this.thumbnail = thumbnail;
    this.typeIcon = typeIcon;
    this.dateRow = dateRow;
    this.linkRow = linkRow;
    this.sizeRow = sizeRow;
    // Date, link and size texts are adjacent TextViews, matching the row order above.
    this.dateText = dateText;
    this.linkText = linkText;
    this.sizeText = sizeText;
    this.closeIcon = closeIcon;
    this.menuIcon = menuIcon;
    this.emptyPanel = emptyPanel;
    this.listView = listView;
    this.errorPanel = errorPanel;
    this.errorIcon = errorIcon;
    this.progressBar = progressBar;
    this.loadingPanel = loadingPanel;
    this.errorText = errorText;
    this.profilePanel = profilePanel;
    this.typeText = typeText;
    this.bottomPanel = bottomPanel;
  }
}
