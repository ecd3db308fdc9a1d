/*
 * Builds the about screen: onCreateView inflates the detail layout, checks each required child
 * view and assembles a DetailBinding, then, when hosted by MainActivity, wires the back button and
 * click handlers and calls setupViews. setupViews shows or hides the badge by login state,
 * attaches ClickDispatcher listeners and runs checkForUpdate. checkForUpdate shows the installed
 * version and compares it with a version stored under the verUpdate key. The binding is the shared
 * state: onCreateView sets it, onDestroyView clears it, and the other methods return early while
 * it is null. onHiddenChanged runs setupViews again whenever the fragment becomes visible.
 */
package app.about

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.binding.DetailBinding
import app.dispatch2.SwitchRunnable
import app.settings.SettingWebFragmentOne
import app.settings.SettingWebFragmentTwo
import app.ui.ClickDispatcher
import app.util.DimensUtils
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.VersionVo
import com.xb.xboardnext.web.JsonUtil
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

class AboutFragment : Fragment(R.layout.detail) {

    /**
     * Set only in onCreateView once every required view is found; null before that and again after
     * onDestroyView.
     */
    var binding: DetailBinding? = null
    var updateChecked: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    fun setupViews() {
        // This does nothing unless the host is a MainActivity and the binding still exists.
        val activity = activity as MainActivity? ?: return
        val vb = binding ?: return
        val badge = vb.badge
        // The badge is shown only for a logged-in user and is removed from the layout (GONE)
        // otherwise.
        if (activity.isLogin()) {
            badge.visibility = View.VISIBLE
        } else {
            badge.visibility = View.GONE
        }
        val content = vb.contentView as TextView
        content.setOnClickListener(ClickDispatcher(activity, content, this, 8))

        // Exceptions from the version check, such as stored JSON that will not parse or a version
        // part that toInt cannot read, are swallowed here so the two panel listeners below are
        // still attached.
        try { checkForUpdate() } catch (_: Exception) {}
        vb.detailsPanel.setOnClickListener(ClickDispatcher(activity, SettingWebFragmentOne(), this, 9))
        vb.infoPanel.setOnClickListener(ClickDispatcher(activity, SettingWebFragmentTwo(), this, 10))
    }

    fun checkForUpdate() {
        val activity = activity as MainActivity? ?: return
        val vb = binding ?: return
        // JSON update data; when it is null or empty, the content view keeps the default message
        // and no comparison is made.
        val verSP = activity.getXbData("verUpdate")
        // Kept as the shown version when the package info lookup below throws.
        var vName = "1.0.0"
        try {
            vName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.toString()
        } catch (_: Exception) {}
        val status = vb.statusView as TextView
        val content = vb.contentView as TextView
        status.text = "v$vName (20260409)"
        if (verSP == null || verSP.isEmpty()) {
            content.text = activity.getString(R.string.setting_message_2)
            applyBadgeStyle(content, "#ffffff", "#999999")
            return
        }
        // The grey styling is applied first and is replaced only when the server version is
        // strictly newer.
        content.text = activity.getString(R.string.check_version_n4_1)
        applyBadgeStyle(content, "#ffffff", "#999999")
        val serverVersion = JsonUtil.fromJson(VersionVo::class.java, verSP).version
        // For local 1.2.3 and server 1.3.0 the majors match and 3 > 2, so the content shows v1.3.0
        // as white text on red. An equal or older version keeps the grey checking message, and a
        // version with no dot skips the comparison.
        if (vName.contains(".") && serverVersion.contains(".")) {
            val localV = vName.split(".")
            val serverV = serverVersion.split(".")
            // Compare major, minor and patch numbers in turn
            if (serverV[0].toInt() > localV[0].toInt() ||
                serverV[0] == localV[0] && serverV[1].toInt() > localV[1].toInt() ||
                serverV[0] == localV[0] && serverV[1] == localV[1] && serverV[2].toInt() > localV[2].toInt()
            ) {
                content.text = "v$serverVersion"
                applyBadgeStyle(content, "#ff0000", "#ffffff")
            }
        }
    }

    /**
     * The background colour comes from hex and the text colour from textHex, both parsed by
     * Color.parseColor. The corner radius is density times 10 passed through DimensUtils.roundPx,
     * while the padding is in raw pixels.
     */
    fun applyBadgeStyle(view: TextView, hex: String, textHex: String) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(Color.parseColor(hex))
        drawable.cornerRadius = DimensUtils.roundPx(resources.displayMetrics.density * 10)
        view.setTextColor(Color.parseColor(textHex))
        view.setPadding(20, 4, 20, 4)
        view.background = drawable
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.detail, group, false)
        // Id of the view currently looked up, reported if it is missing
        var missingId = R.id.icon
        // Children are looked up one at a time, and missingId is updated before each lookup so
        // that the exception below names the first view not found.
        val icon = ViewBindings.findChildViewById<View>(root, R.id.icon) as ImageView?
        if (icon != null) {
            missingId = R.id.container
            val container = ViewBindings.findChildViewById<View>(root, R.id.container) as LinearLayout?
            if (container != null) {
                missingId = R.id.title
                // title and content_top are only checked for presence and are not stored in the
                // binding.
                if (ViewBindings.findChildViewById<View>(root, R.id.title) as TextView? != null) {
                    missingId = R.id.badge
                    val badge = ViewBindings.findChildViewById<View>(root, R.id.badge) as LinearLayout?
                    if (badge != null) {
                        missingId = R.id.detailsPanel
                        val detailsPanel = ViewBindings.findChildViewById<View>(root, R.id.detailsPanel) as LinearLayout?
                        if (detailsPanel != null) {
                            missingId = R.id.infoPanel
                            val infoPanel = ViewBindings.findChildViewById<View>(root, R.id.infoPanel) as LinearLayout?
                            if (infoPanel != null) {
                                missingId = R.id.content_top
                                if (ViewBindings.findChildViewById<View>(root, R.id.content_top) as TextView? != null) {
                                    missingId = R.id.contentView
                                    val contentView = ViewBindings.findChildViewById<View>(root, R.id.contentView) as TextView?
                                    if (contentView != null) {
                                        missingId = R.id.statusView
                                        val statusView = ViewBindings.findChildViewById<View>(root, R.id.statusView) as TextView?
                                        if (statusView != null) {
                                            // The cast throws if the inflated root is not a
                                            // CoordinatorLayout.
                                            val rootLayout = root as CoordinatorLayout
                                            binding = DetailBinding(rootLayout, icon, container, badge, detailsPanel, infoPanel, contentView, statusView)

                                            // Listeners are wired only when the host is a
                                            // MainActivity; otherwise the root is returned without
                                            // them.
                                            val activity = activity as MainActivity?
                                            if (activity != null) {
                                                val vb = binding
                                                if (vb != null) {
                                                    activity.setupBackButton(vb.icon)
                                                    vb.container.setOnClickListener(ClickDispatcher(Ref.IntRef(), this, activity, 7))
                                                    setupViews()
                                                }
                                            }
                                            return rootLayout
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the binding cleared, setupViews and checkForUpdate return early until the view is
        // created again.
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // When the fragment becomes visible, its views are refreshed on the calling thread and
        // SwitchRunnable runs on a newly started background thread.
        if (!hidden) {
            setupViews()
            thread { SwitchRunnable(14, this)() }
        }
    }
}
