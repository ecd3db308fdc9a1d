package app.binding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexboxLayout;

import app.layout.LayoutBinding;

/**
 * Views of a form screen with chips, status, input and a swipe-to-refresh container; each field is
 * final and set once.
 */
public final class FormBinding implements LayoutBinding {
  public final ImageView avatar;
  public final TextView nameText;
  public final FlexboxLayout chipsLayout;
  public final ImageView statusIcon;
  public final TextView statusTitle;
  public final TextView subtitleText;
  public final FlexboxLayout contentLayout;
  public final ImageView actionIcon;
  public final TextView emptyText;
  public final TextView hintText;
  public final FlexboxLayout layoutSelector;
  public final ImageView actionButton;
  public final ImageView clearButton;
  public final EditText inputField;
  public final LinearLayout chipsContainer;
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Many arguments share a type, such as three FlexboxLayouts and several ImageViews, so a swapped
   * pair compiles yet binds the wrong view; keep this exact order.
   */
  public FormBinding(LinearLayout rootView, ImageView avatar, TextView nameText,
      FlexboxLayout chipsLayout, ImageView statusIcon, TextView statusTitle,
      TextView subtitleText, FlexboxLayout contentLayout, ImageView actionIcon,
      TextView emptyText, TextView hintText, FlexboxLayout layoutSelector,
      ImageView actionButton, ProgressBar progressBar, ImageView clearButton,
      EditText inputField, LinearLayout chipsContainer, SwipeRefreshLayout swipeRefresh) {
    this.avatar = avatar;
    this.nameText = nameText;
    this.chipsLayout = chipsLayout;
    this.statusIcon = statusIcon;
    this.statusTitle = statusTitle;
    this.subtitleText = subtitleText;
    this.contentLayout = contentLayout;
    this.actionIcon = actionIcon;
    this.emptyText = emptyText;
    this.hintText = hintText;
    this.layoutSelector = layoutSelector;
    this.actionButton = actionButton;
    this.clearButton = clearButton;
    this.inputField = inputField;
    this.chipsContainer = chipsContainer;
    this.swipeRefresh = swipeRefresh;
  }
}
