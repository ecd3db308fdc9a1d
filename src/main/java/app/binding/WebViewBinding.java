/*
 * Keeps a WebView and its RelativeLayout overlay in public final fields set once, typed as the
 * app's LayoutBinding rather than ViewBinding.
 */
package app.binding;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.layout.LayoutBinding;

public final class WebViewBinding implements LayoutBinding {
  public final WebView webView;
  public final RelativeLayout overlay;

  public WebViewBinding(CoordinatorLayout layout, WebView webView, RelativeLayout overlay) {
    this.webView = webView;
    this.overlay = overlay;
  }
}
