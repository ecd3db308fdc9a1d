/*
 * Binds a web screen whose root is a FrameLayout holding a header, a title, an overlay, a progress
 * bar and a WebView. inflate builds the view tree and looks each child up by id, and getRoot
 * returns the root FrameLayout stored in container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.xb.xboardnext.R;

public final class WebContentBinding implements ViewBinding {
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

  @Override
  public FrameLayout getRoot() {
    return container;
  }

  public static WebContentBinding inflate(LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the layout's own top view comes back detached,
    // and the caller must attach it, for example through setContentView(binding.getRoot()).
    View root = inflater.inflate(R.layout.activity_main, null, false);
    // findChildViewById searches the root's children and returns null for an id it does not find;
    // a view of the wrong class fails with ClassCastException when passed to the typed parameter,
    // and the root cast fails unless the layout's top element is a FrameLayout.
    return new WebContentBinding(
        (FrameLayout) root,
        ViewBindings.findChildViewById(root, R.id.header),
        ViewBindings.findChildViewById(root, R.id.title),
        ViewBindings.findChildViewById(root, R.id.overlay),
        ViewBindings.findChildViewById(root, R.id.progress),
        ViewBindings.findChildViewById(root, R.id.webView));
  }
}
