/*
 * Saves the spinner's chosen label and applies the mapped mode straight away, but only while the
 * service status is Started. The label is stored as it is through updateXbData. The three labels
 * in modes[0] to modes[2] are then mapped to Rule, direct and global.
 */
package app.xboard.ui

import android.view.View
import android.widget.AdapterView
import com.xb.xboardnext.MainActivity
import io.nekohasekai.sfa.constant.Status

class ModeSpinnerListener(
    private val adapter: MenuAdapter,
    private val activity: MainActivity,
    private val modes: ArrayList<String>,
    private val fragment: HomeFragment,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Despite its name, oldMode is the label that was just selected.
        val oldMode = adapter.getItem(position) as String
        activity.updateXbData("home_selectMode", oldMode)
        // map the displayed label to the clash mode name
        val newMode = oldMode.replace(modes[0], "Rule").replace(modes[1], "direct").replace(modes[2], "global")
        fragment.selectedMode = newMode
        // When the service is not started, only selectedMode keeps the choice.
        if (activity.statusState.value == Status.Started) {
            activity.setClashMode(newMode)
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
