package app.binding;

import android.webkit.WebView;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.layout.LayoutBinding;

/**
 * Image and web view pair; both final and set once.
 */
public final class ImageWebBinding implements LayoutBinding {
  public final ImageView image;
  public final WebView webView;

  public ImageWebBinding(CoordinatorLayout layout, ImageView image, WebView webView) {
    this.image = image;
    this.webView = webView;
  }
}
