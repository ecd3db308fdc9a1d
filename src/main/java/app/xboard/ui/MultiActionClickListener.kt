/*
 * Dispatches clicks from four screens by action: 0 switches edit mode between layouts on the
 * search screen, 1 opens a cached chat image preview, 2 selects a checkout plan option, and any
 * other value shows the plans of a clicked group. The three arguments are untyped and each branch
 * casts them, so callers must pass the objects its action expects. In the group case the
 * previously selected group view is kept on the fragment and reset before the new one is
 * highlighted, and the plan list is rebuilt from plans that match the group's sid or its listed
 * ids, without duplicates.
 */
package app.xboard.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.flexbox.FlexboxLayout
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.vo.PlanGroup
import com.xb.xboardnext.vo.PlanVo
import java.io.File
import java.util.ArrayList
import app.checkout.CheckoutFragment
import app.checkout.PlanFragment

/** Click handler shared by several fragments. */
class MultiActionClickListener(
    fragment: Fragment, private val arg1: Any?, private val arg2: Any?, private val arg3: Any?, private val action: Int
) : View.OnClickListener {

    private val fragment: Any? = fragment

    override fun onClick(v: View) {
        when (action) {
            0 -> { // SearchFragment: layout selection
                val f2 = fragment as SearchFragment
                val layoutVp2 = arg1 as FlexboxLayout
                val textVp2 = arg2 as TextView?
                val mark = arg3 as TextView?
                if (f2.pendingLayout != null && f2.pendingLayout != layoutVp2) {
                    // When a different layout is pending, updateEditMode is called on it before
                    // the clicked layout.
                    f2.updateEditMode(f2.pendingLayout!!)
                }
                // A null title keeps the previous editHintView, while the mark is replaced even
                // by null.
                textVp2?.let { f2.editHintView = it }
                f2.deleteModeLabel = mark
                f2.updateEditMode(layoutVp2)
            }
            1 -> { // MyKefu: image click
                val f1 = fragment as MyKefu
                val s = arg1 as String?
                val bean = arg2 as ChatLog
                val bt = arg3 as Bitmap?
                val chacheFile = File(f1.requireActivity().cacheDir, "${s}${bean.getFile().name}")
                // The cache file name is s followed by the chat file's name; if that file is
                // absent the click does nothing.
                if (chacheFile.exists()) f1.showPreview(bt, chacheFile)
            }
            2 -> { // CheckoutFragment: plan option selection
                val p = fragment as CheckoutFragment
                p.selectPlanItem(arg1 as PlanVo, arg2 as Map<String, Any>, arg3 as View, true)
            }
            else -> { // plan group selection
                val s = fragment as PlanFragment
                val p = arg1 as View
                val v0 = arg2 as TextView
                val b = arg3 as PlanGroup
                // The earlier group view is deselected and its tvGroup text set back to black; on
                // the first click selectedGroupView is null and this is skipped.
                s.selectedGroupView?.apply { isSelected = false
                    findViewById<TextView>(R.id.tvGroup)?.setTextColor(Color.parseColor("#000000"))
                }
                p.isSelected = true
                v0.setTextColor(Color.parseColor("#ffffff"))
                val sid = b.getSid()
                s.selectedGroupView = p
                // groupsByKey is keyed by group followed by the sid, e.g. group3 for sid 3; a
                // missing key leaves group and ids null.
                val group = s.groupsByKey["group$sid"] as PlanGroup?
                val ids: List<String>? = group?.getIds()
                val ps = ArrayList<PlanVo>()
                val pids = mutableMapOf<Any?, Any?>()
                for (ii in s.plans.indices) {
                    val pp = s.plans[ii] as PlanVo
                    // A plan matches when its group_id string equals sid or its id string is among
                    // the group's ids.
                    if (pp.group_id.toString().equals(sid) || (ids != null && ids.contains(pp.id.toString()))) {
                        // pids records each added id, so a plan that appears twice in plans is
                        // added once.
                        if (pids[pp.id] == null) ps.add(pp)
                        pids[pp.id] = pp.id
                    }
                }
                // The layout is cleared only when some plan matched, so an empty group keeps the
                // cards already shown.
                if (ps.isNotEmpty()) {
                    s.planLayout.removeAllViewsInLayout()
                    if (ps.isNotEmpty()) {
                        // Each card is added in its own try, so one failing card does not stop the
                        // rest.
                        ps.forEach { pl ->
                            try { s.addPlanCard(pl, group) } catch (e: Exception) { e.printStackTrace() }
                        }
                    }
                }
            }
        }
    }
}
