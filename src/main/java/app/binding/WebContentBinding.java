package app.binding;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.layout.LayoutBinding;

/**
 * Views of one web content screen; each field is final, set once by the constructor, with no null
 * checks.
 */
public final class WebContentBinding implements LayoutBinding {
  public final FrameLayout container;
  public final LinearLayout header;
  public final TextView title;
  public final FrameLayout overlay;
  public final ProgressBar progress;
  public final WebView webView;

  public WebContentBinding(
      FrameLayout container,
      LinearLayout header,
      TextView title,
      FrameLayout overlay,
      ProgressBar progress,
      WebView webView) {
    this.container = container;
    this.header = header;
    this.title = title;
    this.overlay = overlay;
    this.progress = progress;
    this.webView = webView;
  }
}
