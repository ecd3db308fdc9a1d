package app.compat2

import androidx.lifecycle.lifecycleScope
import app.orders.OrderListFragment
import app.orders.OrderListRunnable
import app.xboard.ui.MsgAdapterUpdateCoroutine
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.MsgVo
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * The app's two answers known under this name (the SVG render options of the same name are
 * AndroidSVG's). Kind 18: the order list (first an OrderListFragment, second its MainActivity);
 * the orders are stored as home_order, the list is redrawn and the progress bar hidden. Kind 14:
 * the My tab's notice poll (first the MyFragment, second the notice type); a "system" answer
 * feeds the menu's unread badge.
 */
class RenderOptions(private val kind: Int, private val first: Any, private val second: Any) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        when (kind) {
            18 -> {
                val fragment = first as OrderListFragment
                val activity = second as MainActivity
                activity.runOnUiThread(OrderListRunnable(fragment, 0))
                activity.showToaskError(activity.getString(R.string.error_network))
            }
            else -> {}
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        System.err.println("===onResponse\n$body")
        when (kind) {
            18 -> {
                val fragment = first as OrderListFragment
                val activity = second as MainActivity
                try {
                    val vo = JsonUtil.gson.fromJson(body, ResultVo::class.java)
                    // A non-empty message means no orders came back; the stored ones stay.
                    if (vo.message.isNullOrEmpty()) {
                        activity.updateXbData("home_order", JsonUtil.gson.toJson(vo.data))
                        activity.runOnUiThread(OrderListRunnable(fragment, 1))
                    } else {
                        activity.showToaskError(vo.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity.showToaskError(activity.getString(R.string.error_request))
                }
                activity.runOnUiThread(OrderListRunnable(fragment, 0))
            }
            else -> {
                val fragment = first as MyFragment
                val type = second as String
                try {
                    val gson = JsonUtil.gson
                    val res = gson.fromJson(body, Res::class.java)
                    if (res.success && type == fragment.systemType) {
                        val msgVo = gson.fromJson(gson.toJson(res.data), MsgVo::class.java)
                        fragment.lifecycleScope.launch(Dispatchers.Main, block = MsgAdapterUpdateCoroutine(fragment, msgVo))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
