/*
 * Holds an image and a WebView under a CoordinatorLayout root, and getRoot returns that layout
 * with its concrete type so callers need no cast.
 */
package app.binding;

import android.webkit.WebView;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ImageWebBinding implements ViewBinding {
  public final ImageView image;
  public final WebView webView;
  private final CoordinatorLayout rootView;

  public ImageWebBinding(CoordinatorLayout layout, ImageView image, WebView webView) {
    this.rootView = layout;
    this.image = image;
    this.webView = webView;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
