/*
 * Gives three small layouts one ViewBinding type, with each constructor putting different view
 * classes into the loosely typed leftPanel and rightPanel fields while titleText stays a TextView;
 * getRoot returns whichever root the constructor chose.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class EmptyStateBinding implements ViewBinding {
  /**
   * With no separate root argument, leftPanel itself becomes the root that getRoot returns.
   */
  public EmptyStateBinding(LinearLayout leftPanel, LinearLayout rightPanel, TextView titleText) {
    this.rootView = leftPanel;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.titleText = titleText;
  }

  public EmptyStateBinding(CoordinatorLayout layout, ImageView leftPanel, TextView titleText,
      TextView rightPanel) {
    this.rootView = layout;
    this.leftPanel = leftPanel;
    this.titleText = titleText;
    this.rightPanel = rightPanel;
  }

  /**
   * Argument order differs from the constructor above: titleText comes second here, and rightPanel
   * is a ListView.
   */
  public EmptyStateBinding(CoordinatorLayout layout, TextView titleText, ImageView leftPanel,
      ListView rightPanel) {
    this.rootView = layout;
    this.titleText = titleText;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
  }

  public final View leftPanel;
  public final View rightPanel;
  public final TextView titleText;
  private final View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }
}
