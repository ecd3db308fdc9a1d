/*
 * Shows the title and HTML body of a single notice that the hosting MainActivity keeps in its
 * stored data. onCreateView inflates the layout, checks that the back button, title and content
 * views exist, and wraps them in a binding. When the host is a MainActivity, it also wires the
 * back button, fills the text and sets a click handler. updateText reads the stored values under
 * fixed keys, and it runs again each time the fragment becomes visible after being hidden.
 */
package app.notice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.binding.EmptyStateBinding
import app.ui.ButtonClickListener
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R

class NoticeDetailFragment : Fragment(R.layout.fragment_home_market) {
    var binding: EmptyStateBinding? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}
    fun updateText() {
        binding?.titleText?.text = (activity as MainActivity?)?.getXbData("FF_my_msg1_title")
        val value = (activity as MainActivity?)?.getXbData("FF_my_msg1")
        // A missing body becomes an empty string, so fromHtml always gets a string to parse in
        // legacy mode.
        binding?.let { (it.rightPanel as TextView).text = HtmlCompat.fromHtml(value ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_market, container, false)
        // missingId follows each lookup in turn, so the exception at the end names the first
        // required view the layout lacks.
        var missingId = R.id.iv_back
        val backButton = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_back)
        if (backButton != null) {
            missingId = R.id.tv_title
            val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
            if (titleView != null) {
                missingId = R.id.tv_content
                val contentView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_content)
                if (contentView != null) {
                    val root = view as CoordinatorLayout
                    val binding = EmptyStateBinding(root, backButton, titleView, contentView)
                    this.binding = binding
                    (activity as MainActivity?)?.run {
                        setupBackButton(binding.leftPanel as ImageView)
                        updateText()
                        (binding.rightPanel as TextView).setOnClickListener(ButtonClickListener(7, this, this@NoticeDetailFragment))
                    }
                    return root
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, updateText does nothing until onCreateView builds a new binding.
        binding = null
    }

    /**
     * 系统生命周期或UI状态监听函数
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // The same instance is reused for every tapped notice, so its text has to be reloaded
        // whenever it is shown.
        if (!hidden) updateText()
    }
}
