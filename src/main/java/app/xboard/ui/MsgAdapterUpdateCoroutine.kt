package app.xboard.ui

import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.MsgVo
import kotlinx.coroutines.CoroutineScope

// Hands the message to the fragment's adapter and redraws the list
class MsgAdapterUpdateCoroutine(
    private val fragment: MyFragment,
    private val msgVo: MsgVo
) : suspend (CoroutineScope) -> Unit {

    /**
     * extra is set before notifying, so the redraw reads the new message.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val adapter = fragment.adapter
        adapter.extra = msgVo
        adapter.notifyDataSetChanged()
    }
}
