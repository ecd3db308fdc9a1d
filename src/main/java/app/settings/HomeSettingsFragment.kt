/*
 * Settings screen with two switches and a login link, built by hand in onCreateView and wired to
 * the hosting MainActivity. Each switch starts from the activity's setting_sys or setting_msg
 * flag. A toggle goes through SettingToggleListener, which stores "Y" or "N" via saveSetting and
 * updates that flag. The login text is shown only while the activity reports a login, and this is
 * checked again each time the fragment is shown.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import app.binding.HomeSettingsBinding
import app.ui.ButtonClickListener
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import androidx.viewbinding.ViewBindings

/**
 * 首页设置页面
 */
class HomeSettingsFragment : Fragment(R.layout.fragment_home_settings) {
    private var binding: HomeSettingsBinding? = null
    private lateinit var settingSys: Switch
    private lateinit var settingMsg: Switch
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    private fun updateLoginVisibility() {
        // Returns early when no view exists, for example after onDestroyView has cleared the
        // binding.
        val fragmentBinding = binding ?: return
        val loginText = fragmentBinding.loginText
        val isLogin = (activity as MainActivity?)?.isLogin()
        loginText.visibility = if (isLogin!!) View.VISIBLE else View.GONE
    }

    /**
     * saveSetting("setting_sys", true) stores "Y" under the key "home_setting_sys"; false stores
     * "N".
     */
    fun saveSetting(keyPrivate: String, key: Boolean) {
        val state = if (key) "Y" else "N"
        (activity as MainActivity?)?.updateXbData("home_$keyPrivate", state)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Because onCreateView is overridden, the base class does not inflate the layout given to
        // the constructor, so the same layout is inflated here instead.
        val view = inflater.inflate(R.layout.fragment_home_settings, container, false)
        // Every child view looked up here is required by the layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val image = ViewBindings.findChildViewById<View>(view, R.id.image) as ImageView? ?: missingView(R.id.image)
        val loginText = ViewBindings.findChildViewById<View>(view, R.id.login_text) as TextView? ?: missingView(R.id.login_text)
        val profileImage = ViewBindings.findChildViewById<View>(view, R.id.profile_image) as ImageView? ?: missingView(R.id.profile_image)
        // Label, text and title are only checked for presence; the binding does not keep them.
        ViewBindings.findChildViewById<View>(view, R.id.setting_label) as TextView? ?: missingView(R.id.setting_label)
        val settingMsgSwitch = ViewBindings.findChildViewById<View>(view, R.id.setting_msg) as Switch? ?: missingView(R.id.setting_msg)
        val settingSysSwitch = ViewBindings.findChildViewById<View>(view, R.id.setting_sys) as Switch? ?: missingView(R.id.setting_sys)
        ViewBindings.findChildViewById<View>(view, R.id.setting_text) as TextView? ?: missingView(R.id.setting_text)
        ViewBindings.findChildViewById<View>(view, R.id.title) as TextView? ?: missingView(R.id.title)
        // The layout's root must be a CoordinatorLayout, or this cast throws.
        val layout = view as CoordinatorLayout
        binding = HomeSettingsBinding(layout, image, loginText, profileImage, settingMsgSwitch, settingSysSwitch)
        // Without a host activity, the switches keep their layout state and get no listeners, so
        // no toggle is saved.
        val mainActivity = activity as MainActivity?
        if (mainActivity != null) {
            binding?.let {
                settingSys = it.settingSys
                settingMsg = it.settingMsg
                // The switches show the stored choice (on until turned off), set before their
                // listeners so showing them stores nothing.
                settingSys.isChecked = mainActivity.setting_sys
                settingMsg.isChecked = mainActivity.setting_msg
                mainActivity.setupBackButton(it.image)
                it.profileImage.setOnClickListener(ButtonClickListener(9, mainActivity, this))
                settingSys.setOnCheckedChangeListener(SettingToggleListener(this, 0))
                settingMsg.setOnCheckedChangeListener(SettingToggleListener(this, 1))
                // Unlike the profile image's listener, this one receives the binding rather than
                // the fragment.
                it.loginText.setOnClickListener(ButtonClickListener(10, mainActivity, it))
                // Runs after binding is set, so the early return in updateLoginVisibility is not
                // taken.
                updateLoginVisibility()
            }
        }
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Hiding and showing do not recreate the view, so the login state is read again here when the
     * fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) updateLoginVisibility()
    }
}
