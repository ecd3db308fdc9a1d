/*
 * Second WebView settings screen. It is built from fragment_image_web2 and identifies itself to
 * MainActivity with the tag "setting2". After the binding is created in onCreateView,
 * loadSettingView connects the back image and the web view to the activity. That call is repeated
 * each time the fragment is unhidden. Clearing the binding in onDestroyView makes later calls
 * return without doing anything.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import app.binding.ImageWebBinding
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import androidx.viewbinding.ViewBindings

/**
 * 内嵌WebView的设置页面
 */
class SettingWebFragmentTwo : Fragment(R.layout.fragment_image_web2) {


    private var binding: ImageWebBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * Does nothing unless both a MainActivity host and a binding exist. Otherwise it wires the
     * back button, then passes the web view to settingView and to initPrivteSerive under the tag
     * "setting2".
     */
    private fun loadSettingView() {
        val mainActivity = activity as MainActivity? ?: return
        val fragmentBinding = binding ?: return
        mainActivity.setupBackButton(fragmentBinding.image)
        val webView = fragmentBinding.webView
        mainActivity.settingView(mainActivity, webView, null, "")
        mainActivity.initPrivteSerive("setting2", webView)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class would inflate the constructor's layout only if onCreateView were left as
        // is, so it is inflated explicitly here.
        val view = inflater.inflate(R.layout.fragment_image_web2, container, false)
        // Every child view looked up here is required by the layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val image = ViewBindings.findChildViewById<View>(view, R.id.image) as ImageView? ?: missingView(R.id.image)
        val webView = ViewBindings.findChildViewById<View>(view, R.id.web_view) as WebView? ?: missingView(R.id.web_view)
        // The title must exist but is not stored, and the root view must be a CoordinatorLayout,
        // or the cast below throws.
        ViewBindings.findChildViewById<View>(view, R.id.title) as TextView? ?: missingView(R.id.title)
        val layout = view as CoordinatorLayout
        binding = ImageWebBinding(layout, image, webView)
        loadSettingView()
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The view is not recreated on show, so the web view setup runs again whenever the
        // fragment stops being hidden.
        if (!hidden) loadSettingView()
    }
}
