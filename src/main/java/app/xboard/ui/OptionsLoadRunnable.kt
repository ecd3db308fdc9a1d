/*
 * Fills or restores the home screen's options list, and which constructor is used picks the work.
 * Kind 0 makes sure the list starts with an entry for autoLabel, marks the selected entry, saves
 * the list to preferences and installs a MenuAdapter on the options view. Kind 1 reads the saved
 * list back, asks for a fresh load when it is empty, and then updates the traffic usage display.
 */
package app.xboard.ui

import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.OptionsVo
import com.xb.xboardnext.web.JsonUtil

class OptionsLoadRunnable private constructor(
    private val kind: Int,
    private val activity: MainActivity,
    private val fragment: HomeFragment
) : Runnable {

    /**
     * The order of the arguments decides the kind: activity first gives 1, fragment first gives 0.
     */
    constructor(activity: MainActivity, fragment: HomeFragment) : this(1, activity, fragment)

    constructor(fragment: HomeFragment, activity: MainActivity) : this(0, activity, fragment)

    override fun run() {
        when (kind) {
            0 -> {
                val options = fragment.options
                val label = fragment.autoLabel
                var selectedIndex = -1
                if (!options.isEmpty() && options[0].label != label) {
                    val original = options[0]
                    // A Gson round trip gives an independent copy of the first option, so changing
                    // label, value and imgSrc leaves the original untouched; with [A, B] and
                    // autoLabel Auto the list becomes [Auto, A, B].
                    val copy = JsonUtil.gson.fromJson(JsonUtil.gson.toJson(original), OptionsVo::class.java) as OptionsVo
                    copy.label = label
                    copy.value = copy.label
                    copy.imgSrc = ""
                    options.add(0, copy)
                }
                var idx = 0
                for (opt in options) {
                    opt.selected = fragment.selectedName == opt.label
                    if (opt.selected) {
                        selectedIndex = idx
                    }
                    idx++
                    fragment.selectedOptions[opt.label] = opt
                }
                if (!options.isEmpty()) {
                    // When no label matched selectedName, the name falls back to autoLabel and the
                    // list scrolls to the top.
                    if (selectedIndex == -1) {
                        fragment.selectedName = label
                        selectedIndex = 0
                    }
                    fragment.selectedNameView?.text = fragment.selectedName
                }
                val prefs = activity.getSharedPres(fragment.prefsName)
                if (prefs != null) {
                    val editor = prefs.edit()
                    editor.putString(fragment.optionsKey, Gson().toJson(options))
                    editor.apply()
                }
                val adapter = MenuAdapter(activity, R.layout.search_nodes_item, options, 0)
                adapter.extra = HashMap<String, OptionsVo>()
                fragment.optionsList?.setAdapter(adapter)
                if (selectedIndex >= 0) {
                    fragment.optionsList?.setSelection(selectedIndex)
                }
            }
            else -> {
                val prefs = activity.getSharedPres(fragment.prefsName)
                val stored = prefs?.getString(fragment.optionsKey, "[]")
                // When prefs is null the stored text is null, and Gson then returns null. That
                // falls back to an empty list, which triggers loadOptions.
                val parsed = Gson().fromJson(stored, OptionsVoListTypeSecond().type) as ArrayList<OptionsVo>?
                fragment.options = parsed ?: ArrayList<OptionsVo>()
                if (fragment.options.isEmpty()) {
                    fragment.loadOptions(activity)
                }
                fragment.updateTrafficUsage()
            }
        }
    }
}
