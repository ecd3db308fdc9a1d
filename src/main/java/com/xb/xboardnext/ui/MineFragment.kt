/*
 * Shows a web page in a WebView inside this fragment, with MainActivity doing the page setup and
 * loading. onCreateView inflates the layout, checks that four child views exist, and wraps the
 * root, the WebView and an overlay in a WebViewBinding. It then passes the WebView and overlay to
 * MainActivity.settingView and asks MainActivity.loadWebview to load "/app" under the "open_mine"
 * key. Each time the fragment becomes visible again, the same load is repeated. onDestroyView
 * drops the binding.
 */
package com.xb.xboardnext.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.xb.xboardnext.MainActivity
import app.binding.WebViewBinding
import app.util.ViewFinder

class MineFragment : Fragment(2131492928) {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep the
     * destroyed view tree reachable.
     */
    private var binding: WebViewBinding? = null

    private lateinit var webView: WebView
    /**
     * Passed with the "open_mine" key and true to loadWebview, both on creation and on every
     * reshow, so both loads request the same page.
     */
    val basePath = "/app"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131492928, container, false)
        // Views that must exist in the layout even though they are not bound
        ViewFinder.findChildViewById(view, 2131296692) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296692))
        ViewFinder.findChildViewById(view, 2131296833) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296833))
        val simpleWebView = ViewFinder.findChildViewById(view, 2131297120) as WebView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297120))
        val overlay = ViewFinder.findChildViewById(view, 2131297123) as RelativeLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297123))

        // The root view must be a CoordinatorLayout; otherwise this cast throws ClassCastException
        // before any loading happens.
        this.binding = WebViewBinding(
            view as CoordinatorLayout,
            simpleWebView,
            overlay
        )

        val ma = activity as MainActivity?
        if (ma != null) {
            val b = binding
            if (b != null) {
                webView = b.webView

                // settingView gets the same "open_mine" key and is called before loadWebview, so
                // the WebView and overlay are handed to the activity before the first load.
                ma.settingView(ma, webView, b.overlay, "open_mine")
                (activity as MainActivity?)?.loadWebview(webView, "open_mine", basePath, true)
            }
        }

        return binding!!.root
    }

    /**
     * Hiding does nothing; becoming visible reloads with exactly the arguments used in
     * onCreateView.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            val ma = activity as MainActivity?
            if (ma != null) {
                ma.loadWebview(webView, "open_mine", basePath, true)
            }
        }
    }

}
