package app.xboard.ui

import com.xb.xboardnext.ui.MyFragment
import kotlinx.coroutines.CoroutineScope

// Clears the extra data on the fragment's adapter and redraws the list
class ClearAdapterCoroutine(
    private val fragment: MyFragment
) : suspend (CoroutineScope) -> Unit {

    /**
     * This is launched on Dispatchers.Main from the countdown tick, so the adapter changes happen
     * on the UI thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val adapter = fragment.adapter
        adapter.extra = null
        adapter.notifyDataSetChanged()
    }
}
