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

import com.google.android.flexbox.FlexboxLayout;

import app.layout.LayoutBinding;

/**
 * Serves two layouts; fields are typed View, ViewGroup and ProgressBar so either layout's widgets
 * fit.
 */
public final class RefreshBinding implements LayoutBinding {
  public final View headerView;
  public final View contentView;
  public final ProgressBar progress;
  public final ViewGroup resultContainer;

  public RefreshBinding(CoordinatorLayout layout, TextView headerView, ImageView contentView,
      ListView resultContainer, ProgressBar progress) {
    this.headerView = headerView;
    this.contentView = contentView;
    this.resultContainer = resultContainer;
    this.progress = progress;
  }

  /**
   * Argument order differs from the first constructor: progress comes before resultContainer here.
   */
  public RefreshBinding(LinearLayout layout, FlexboxLayout headerView, LinearLayout contentView,
      ProgressBar progress, SwipeRefreshLayout resultContainer) {
    this.headerView = headerView;
    this.contentView = contentView;
    this.progress = progress;
    this.resultContainer = resultContainer;
  }
}
