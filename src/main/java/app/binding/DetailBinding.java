/*
 * Holds the views of two different screen layouts behind one ViewBinding type, with each
 * constructor filling the same shared fields, which are typed loosely as View or ViewGroup so both
 * layouts fit. getRoot returns the CoordinatorLayout that comes first in either constructor. The
 * typed getters at the end cast those shared fields back to the first layout's view classes.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class DetailBinding implements ViewBinding {
  public final View badge;
  public final View infoPanel;
  public final View detailsPanel;
  public final View contentView;
  public final View statusView;
  public final ImageView icon;
  public final ViewGroup container;
  private final View rootView;

  /**
   * In this layout the CoordinatorLayout is both the root and the container, so getRoot and
   * container refer to the same object.
   */
  public DetailBinding(
      CoordinatorLayout root,
      ImageView icon,
      ImageView badge,
      ImageView infoPanel,
      EditText detailsPanel,
      ProgressBar contentView,
      WebView statusView) {
    this.rootView = root;
    this.container = root;
    this.icon = icon;
    this.badge = badge;
    this.infoPanel = infoPanel;
    this.detailsPanel = detailsPanel;
    this.contentView = contentView;
    this.statusView = statusView;
  }

  /**
   * Here container is the LinearLayout argument named root, not the CoordinatorLayout that getRoot
   * returns.
   */
  public DetailBinding(
      CoordinatorLayout layout,
      ImageView icon,
      LinearLayout root,
      LinearLayout badge,
      LinearLayout infoPanel,
      LinearLayout detailsPanel,
      TextView contentView,
      TextView statusView) {
    this.rootView = layout;
    this.icon = icon;
    this.container = root;
    this.badge = badge;
    this.infoPanel = infoPanel;
    this.detailsPanel = detailsPanel;
    this.contentView = contentView;
    this.statusView = statusView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  // The web page's views under the names WebActivity reads, in the first constructor's order.
  public ImageView getBtnBack() { return icon; }
  /**
   * These casts hold only for a binding from the first constructor; on one from the second, every
   * getter here except getBtnBack throws ClassCastException, since badge, for example, then holds
   * a LinearLayout.
   */
  public ImageView getBtnFav() { return (ImageView) badge; }
  public ImageView getBtnRefresh() { return (ImageView) infoPanel; }
  public EditText getEtUrl() { return (EditText) detailsPanel; }
  public ProgressBar getProgressBar() { return (ProgressBar) contentView; }
  public WebView getWebView() { return (WebView) statusView; }
}
