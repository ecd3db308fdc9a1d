package app.ui

import com.xb.xboardnext.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This logs in again with the label (e-mail) and account (password). Success is silent, and only
 * a failure reaches the UI.
 */
class ActivityRequestCoroutine(
    val activity: MainActivity,
    val label: String,
    val account: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable, cancellation included.
        val result = runCatching {
            // A silent login with the saved account: no progress bar, no switch to the home page.
            activity.login(label, account, false, null)
        }
        val error = result.exceptionOrNull() ?: return
        // Report the failure on the main thread
        withContext(Dispatchers.Main, ErrorDialogCoroutine(activity, error, null) as suspend CoroutineScope.() -> Unit)
    }
}
