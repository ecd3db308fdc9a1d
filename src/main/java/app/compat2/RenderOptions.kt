package app.compat2

import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import app.orders.OrderListFragment
import app.orders.OrderListRunnable
import app.xboard.ui.MsgAdapterUpdateCoroutine
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.MsgVo
import com.xb.xboardnext.vo.NoticVo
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
 * feeds the menu's unread badge and the notifications.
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

    /**
     * Kind 14: the unread counts of the poll become the app's notifications while their switch in
     * Settings is on: the system notices ("系统通知"; the first unread one's name and text; opens the
     * notices row of the My tab) and the support chat ("消息提醒"; the first message; opens the chat
     * row). A count is notified when it changes, so a dismissed one stays away until something new.
     */
    private fun notifyUnread(fragment: MyFragment, msgVo: MsgVo) {
        val activity = fragment.activity as MainActivity? ?: return
        val notice = msgVo.systemData.firstOrNull { it.read == "N" }?.notice
        if (fragment.cache.put("system", "${msgVo.systemNum}") != "${msgVo.systemNum}" && activity.setting_sys && notice != null) {
            val text = HtmlCompat.fromHtml(notice.content, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
            activity.showNotification(NoticVo(notice.name, text, 3, 0, fragment.options[0].img, msgVo.systemNum, "system"))
        }
        val chat = msgVo.chatData.firstOrNull()
        if (fragment.cache.put("chat", "${msgVo.chatNum}") != "${msgVo.chatNum}" && activity.setting_msg && msgVo.chatNum > 0 && chat != null) {
            val title = activity.getString(fragment.options[3].name)
            activity.showNotification(NoticVo(title, chat.msg.toString(), 3, 3, fragment.options[3].img, msgVo.chatNum, "chat"))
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
                        notifyUnread(fragment, msgVo)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
