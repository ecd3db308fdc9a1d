/*
 * Holds the views of a list screen under a CoordinatorLayout root: a ListView, an action button,
 * two icons and five text views, each stored once in a public final field.
 */
package app.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ListBinding implements ViewBinding {
  public final Button actionButton;
  public final ImageView primaryIcon;
  public final ImageView secondaryIcon;
  public final ListView list;
  public final TextView titleText;
  public final TextView subtitleText;
  public final TextView label;
  public final TextView hintText;
  public final TextView footerText;
  private final CoordinatorLayout rootView;

  /**
   * Arguments follow the field declaration order, and none is checked for null, so a missing view
   * shows up only when a caller uses its field.
   */
  public ListBinding(CoordinatorLayout layout, Button actionButton, ImageView primaryIcon,
      ImageView secondaryIcon, ListView list, TextView titleText, TextView subtitleText,
      TextView label, TextView hintText, TextView footerText) {
    this.rootView = layout;
    this.actionButton = actionButton;
    this.primaryIcon = primaryIcon;
    this.secondaryIcon = secondaryIcon;
    this.list = list;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.label = label;
    this.hintText = hintText;
    this.footerText = footerText;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
