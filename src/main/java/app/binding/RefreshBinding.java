/*
 * Gives two layouts one ViewBinding type. One is a CoordinatorLayout with a header TextView, an
 * ImageView and a ListView; the other is a LinearLayout with a FlexboxLayout, a nested
 * LinearLayout and a SwipeRefreshLayout. The fields are typed as View or ViewGroup so both fit,
 * and getRoot returns the root as a ViewGroup.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;

public final class RefreshBinding implements ViewBinding {
  public final View header;
  public final View content;
  public final ProgressBar progress;
  public final ViewGroup refreshContainer;
  private final ViewGroup rootView;

  /**
   * In this layout refreshContainer holds a ListView, so a cast of it to SwipeRefreshLayout
   * succeeds only on bindings from the second constructor.
   */
  public RefreshBinding(CoordinatorLayout layout, TextView header, ImageView content,
      ListView refreshContainer, ProgressBar progress) {
    this.rootView = layout;
    this.header = header;
    this.content = content;
    this.refreshContainer = refreshContainer;
    this.progress = progress;
  }

  /**
   * Argument order differs from the first constructor: progress comes before refreshContainer here.
   */
  public RefreshBinding(LinearLayout layout, FlexboxLayout header, LinearLayout content,
      ProgressBar progress, SwipeRefreshLayout refreshContainer) {
    this.rootView = layout;
    this.header = header;
    this.content = content;
    this.progress = progress;
    this.refreshContainer = refreshContainer;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }
}
