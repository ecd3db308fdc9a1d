package app.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.layout.LayoutBinding;

/**
 * Views of a list screen with an action button, icons and several labels; each field is set once
 * by the constructor.
 */
public final class ListBinding implements LayoutBinding {
  public final Button actionButton;
  public final ImageView arrowRight;
  public final ImageView secondaryIcon;
  public final ListView list;
  public final TextView titleText;
  public final TextView subtitleText;
  public final TextView labelCurrent;
  public final TextView labelSelected;
  public final TextView spinnerHint;

  /**
   * Five TextViews are adjacent, so a swapped order still compiles; keep the argument order as
   * declared.
   */
  public ListBinding(CoordinatorLayout layout, Button actionButton, ImageView arrowRight,
      ImageView secondaryIcon, ListView list, TextView titleText, TextView subtitleText,
      TextView labelCurrent, TextView labelSelected, TextView spinnerHint) {
    this.actionButton = actionButton;
    this.arrowRight = arrowRight;
    this.secondaryIcon = secondaryIcon;
    this.list = list;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.labelCurrent = labelCurrent;
    this.labelSelected = labelSelected;
    this.spinnerHint = spinnerHint;
  }
}
