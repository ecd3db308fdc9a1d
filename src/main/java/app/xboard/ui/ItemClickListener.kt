package app.xboard.ui

import actions.SelectItemTask
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.MyListVo
import com.xb.xboardnext.vo.MyOrderVo
import com.xb.xboardnext.vo.OptionsVo
import com.xb.xboardnext.web.JsonUtil
import io.nekohasekai.sfa.constant.Status
import order.OrderFragment

/** Item click handler for the option list, the menu list and the order list. */
class ItemClickListener(private val fragment: Fragment, val activity: MainActivity, private val mode: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(view: AdapterView<*>?, view1: View?, i: Int, l: Long) {
        // Mode 0 is the option list, 1 the menu list, any other value the order list.
        when (mode) {
            0 -> {
                val fh = fragment as MainFragment
                val itemTag = (fh.optionList[i] as OptionsVo).getLabel()
                // If the label is not a key of optionMap, itemV is null and applyOption receives
                // null.
                val itemV: OptionsVo? = fh.optionMap[itemTag]
                fh.selectView?.text = itemTag
                fh.selectName = itemTag
                // Both the selected name and the whole option map are saved on every pick.
                activity.updateXbData("home_selectName", itemTag)
                val conf = JsonUtil.gson.toJson(fh.optionMap)
                activity.updateXbData("home_selectJson", conf)

                // The two background tasks run only while the service is started.
                if (activity.statusState.d() == Status.Started) {
                    T5.y.q(
                        androidx.lifecycle.P_2.f(fh),
                        a6.d_2.j, null, OptionChangeTask(activity, null), 2
                    )
                    T5.y.q(
                        androidx.lifecycle.P_2.f(activity),
                        a6.d_2.j, null, SelectItemTask(itemTag, null), 2
                    )
                }
                fh.applyOption(itemV)
                fh.selectView?.performClick()
            }
            1 -> {
                val fm = fragment as MyFragment
                val w = fm.options[i] as MyListVo
                // Items needing auth open the login for guests; otherwise the fragment tag is
                // "FF_" plus the name, e.g. "FF_Order".
                if (!activity.isLogin() && w.getAuth()) {
                    activity.showLogin()
                } else {
                    activity.showFragment(
                        w.getFrame(), fm, "FF_${w.getName()}"
                    )
                }
            }
            else -> {
                val fm = fragment as OrderFragment
                val sisting = fm.listView
                // The order is read through the adapter, and its trade number is copied.
                val adapter = sisting.adapter.getItem(i) as MyOrderVo
                activity.copyText(adapter.getTrade_no())
            }
        }
    }
}
