package app.ui

import com.xb.xboardnext.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This runs sendRequest for the label and account. Success is silent, and only a failure reaches
 * the UI.
 */
class ActivityRequestCoroutine(
    val activity: MainActivity,
    val label: String,
    val account: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable, cancellation included.
        val result = runCatching {
            activity.sendRequest(label, account)
        }
        val error = result.exceptionOrNull() ?: return
        // Report the failure on the main thread
        withContext(Dispatchers.Main, RequestErrorCoroutine(activity, error))
    }
}
