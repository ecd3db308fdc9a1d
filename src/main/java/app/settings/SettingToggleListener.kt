/*
 * Handles a settings switch change by saving it as a "Y" or "N" value and copying it into the
 * matching MainActivity flag. The flag is left unchanged when the fragment has no activity.
 */
package app.settings

import android.widget.CompoundButton
import com.xb.xboardnext.MainActivity

class SettingToggleListener(
    private val fragment: HomeSettingsFragment,
    private val type: Int
) : CompoundButton.OnCheckedChangeListener {
    
    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
        // Type 0 targets setting_sys; every other value targets setting_msg.
        when (type) {
            0 -> {
                System.err.println("=========settingSys.isChecked = $isChecked")
                fragment.saveSetting("setting_sys", isChecked)
                (fragment.activity as MainActivity?)?.setting_sys = isChecked
            }
            else -> {
                System.err.println("=========settingMsg.isChecked = $isChecked")
                fragment.saveSetting("setting_msg", isChecked)
                (fragment.activity as MainActivity?)?.setting_msg = isChecked
            }
        }
    }
}
