/*
 * Routes an item click from one of three lists by mode: 0 picks a named option on the home screen,
 * 1 opens a menu entry, and any other mode copies an order's trade number. Each branch casts the
 * fragment to the type it expects, so mode and fragment must match. For the option list the chosen
 * name and the serialized selectedOptions map are saved through updateXbData, and while the
 * service runs two IO coroutines are started to apply the choice.
 */
package app.xboard.ui

import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.orders.OrderListFragment
import app.ui.SelectOutboundCoroutine
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.MyListVo
import com.xb.xboardnext.vo.MyOrderVo
import com.xb.xboardnext.vo.OptionsVo
import com.xb.xboardnext.web.JsonUtil
import io.nekohasekai.sfa.constant.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Item click handler for the option list, the menu list and the order list. */
class ItemClickListener(private val fragment: Fragment, val activity: MainActivity, private val mode: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(view: AdapterView<*>?, view1: View?, i: Int, l: Long) {
        when (mode) {
            0 -> {
                val fh = fragment as HomeFragment
                // The clicked option's label is both the key into selectedOptions and the saved
                // name.
                val itemTag = (fh.options[i] as OptionsVo).label
                // If the label is not a key of selectedOptions, itemV is null and bindLatency
                // receives null.
                val itemV: OptionsVo? = fh.selectedOptions[itemTag]
                fh.selectedNameView?.text = itemTag
                fh.selectedName = itemTag
                activity.updateXbData("home_selectName", itemTag)
                // The whole selectedOptions map is stored as JSON, not just the chosen entry.
                val conf = JsonUtil.gson.toJson(fh.selectedOptions)
                activity.updateXbData("home_selectJson", conf)

                // Only while Started; when stopped the choice is just saved and shown.
                if (activity.statusState.value == Status.Started) {
                    fh.lifecycleScope.launch(Dispatchers.IO) { initCoroutine(activity) }
                    // SelectOutboundCoroutine built with the label is passed as the coroutine
                    // block and runs in the activity's lifecycleScope rather than the fragment's.
                    activity.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = SelectOutboundCoroutine(itemTag, null) as suspend CoroutineScope.() -> Unit
                    )
                }
                fh.bindLatency(itemV)
                fh.selectedNameView?.performClick()
            }
            1 -> {
                val fm = fragment as MyFragment
                val w = fm.options[i] as MyListVo
                // Login is requested only for entries marked auth while the user is logged out;
                // all other cases open the entry.
                if (!activity.isLogin() && w.auth) {
                    activity.checkLoginState()
                } else {
                    // The fragment tag is FF_ followed by the entry name, e.g. FF_settings for the
                    // name settings.
                    activity.showFragment(
                        w.frame, fm, "FF_${w.name}"
                    )
                }
            }
            else -> {
                val fm = fragment as OrderListFragment
                val listView = fm.listView
                // The item is read from the list view's adapter, so the index follows what the
                // list shows.
                val order = listView.adapter.getItem(i) as MyOrderVo
                activity.copyText(order.trade_no)
            }
        }
    }
}
