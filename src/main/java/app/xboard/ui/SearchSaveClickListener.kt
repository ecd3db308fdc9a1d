/*
 * Serves three click roles chosen by mode: modes 0 and 1 switch between two tab layouts on the
 * home screen, and mode 2 checks and saves a search entry. The private constructor stores untyped
 * views and objects, and the two public constructors map their arguments into those slots, so each
 * field holds different things per mode, as the casts in onClick show. The save path checks both
 * inputs, copies them into the entry, checks login and then posts the entry as JSON.
 */
package app.xboard.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.compat2.TaggedHolder
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

/** Tab switching and the save action of the search edit view. */
class SearchSaveClickListener private constructor(
    private val mode: Int, vp2: View, fragment: Any?, vp3: View,
    private val vo: Any?, tvLV2: View, private val activity: MainActivity,
) : View.OnClickListener {

    /**
     * view holds the code input or the tab layout made visible; fragment holds the SearchFragment
     * or the layout that is hidden.
     */
    private val view: View = vp2; private val fragment: Any? = fragment
    /**
     * view1 holds the name input or the third layout; view2 holds the dialog root or the second
     * tab label.
     */
    private val view1: View = vp3; private val view2: View = tvLV2

    /**
     * The save constructor always uses mode 2.
     */
    constructor(codeInput: EditText, activity: MainActivity, fragment: SearchFragment, nameInput: EditText, vo: SearchVo, root: View) :
        this(2, codeInput, fragment, nameInput, vo, root, activity)

    /**
     * The tab constructor takes mode from the caller; owner is not stored, and layout, layout1,
     * layout2, tab and tab2 fill view, fragment, view1, vo and view2.
     */
    constructor(
        layout: LinearLayout, layout1: LinearLayout, owner: HomeFragment, layout2: LinearLayout,
        tab: TextView, activity: MainActivity, tab2: TextView, mode: Int
    ) : this(mode, layout, layout1, layout2, tab, tab2, activity)

    override fun onClick(v: View) {
        when (mode) {
            0 -> { // tab switch
                // Shows view, hides the layout in the fragment slot, restores all three layouts
                // and tints vo with alpha_white and view2 with alpha_white2.
                val m = view as LinearLayout
                val layoutVp2 = fragment as LinearLayout
                val ll3 = view1 as LinearLayout
                val tvset = vo as TextView
                val tvscan = view2 as TextView
                m.visibility = View.VISIBLE
                layoutVp2.visibility = View.GONE
                HomeFragment.restoreView(m); HomeFragment.restoreView(layoutVp2); HomeFragment.restoreView(ll3)
                tvset.background.setTint(ContextCompat.getColor(activity, R.color.alpha_white))
                tvscan.background.setTint(ContextCompat.getColor(activity, R.color.alpha_white2))
            }
            1 -> { // tab switch
                val m = view as LinearLayout
                val layoutVp2 = fragment as LinearLayout
                val ll3 = view1 as LinearLayout
                val tvset = vo as TextView
                val tvscan = view2 as TextView
                m.visibility = View.VISIBLE
                layoutVp2.visibility = View.GONE
                // Same steps as mode 0, except restoreView runs on the hidden layout before the
                // shown one.
                HomeFragment.restoreView(layoutVp2); HomeFragment.restoreView(m); HomeFragment.restoreView(ll3)
                tvset.background.setTint(ContextCompat.getColor(activity, R.color.alpha_white))
                tvscan.background.setTint(ContextCompat.getColor(activity, R.color.alpha_white2))
            }
            else -> { // save onclick
                val codeInput = view as EditText
                val f = fragment as SearchFragment
                val nameInput = view1 as EditText
                val bean = vo as SearchVo
                // The code is checked before the name, so with both blank only the code warning
                // shows.
                if (codeInput.text.isBlank()) {
                    activity.showToaskWarning("${f.getString(R.string.xh_search_code)} ${f.getString(R.string.xh_NO_EMPETY)}")
                    return
                }
                if (nameInput.text.isBlank()) {
                    activity.showToaskWarning("${f.getString(R.string.xh_search_name)} ${f.getString(R.string.xh_NO_EMPETY)}")
                    return
                }
                // The entry is changed only after both checks pass.
                bean.code = codeInput.text.toString()
                bean.name = nameInput.text.toString()
                // The dialog's cancel button is looked up in root and handed to the callback, which
                // clicks it to close the dialog once the entry is saved.
                val cancelButton = view2.findViewById<View>(R.id.btn_dialog_left) as Button
                System.err.println("==========onSave = ${JsonUtil.gson.toJson(bean)}")
                // Login is checked only when the fragment has an activity.
                val current = f.activity as MainActivity?
                if (current != null && !current.isLogin()) {
                    (f.activity as MainActivity?)?.showToaskWarning(f.getString(R.string.xh_login_warning))
                    return
                }
                // The URL is the activity's getUrl followed by the save path; TaggedHolder carries
                // the fragment and the cancel button to the response callback.
                val host = f.activity as MainActivity?
                ApiClient.postJson(
                    String.format("%s/api/usconf/client/conf/user/search/save", host?.getUrl()),
                    JsonUtil.gson.toJson(bean),
                    TaggedHolder(14, f, cancelButton)
                )
            }
        }
    }
}
