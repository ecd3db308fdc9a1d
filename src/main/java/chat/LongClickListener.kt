package chat

import android.view.View
import app.ui.ClickDispatcher
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog

/** Long press on a message: the menu of the actions items allows (copy, edit, reply, undo, del). */
class LongClickListener(
    private val log: ChatLog,
    private val kefu: MyKefu,
    private val items: Map<String, Boolean>
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        for ((action, enabled) in items) {
            // Each menu entry carries its action as its tag.
            val item = kefu.popupView.findViewWithTag<View>(action) ?: continue
            item.visibility = if (enabled) View.VISIBLE else View.GONE
            item.setOnClickListener(ClickDispatcher(kefu, action, log, 6))
        }
        kefu.popupWindow.showAsDropDown(v)
        return true
    }
}
