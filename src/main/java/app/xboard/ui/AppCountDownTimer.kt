/*
 * Runs one of three countdown behaviours chosen by kind, casting owner to the screen that kind
 * expects, so a mismatched owner throws ClassCastException on the first callback. Kind 0 turns the
 * login screen's email send button into a disabled seconds counter and restores it at the end.
 * Kind 1 refreshes cached account data and notices on MyFragment each tick. Kind 2, or any other
 * value, refreshes MyKefu and queries its latest messages while the network is up. For every kind
 * but 0, onFinish starts the timer stored on the owner again, which keeps the polling going in
 * cycles.
 */
package app.xboard.ui

import android.net.ConnectivityManager
import android.os.CountDownTimer
import androidx.lifecycle.lifecycleScope
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.LoginActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppCountDownTimer(
    private val owner: Any,
    millisInFuture: Long,
    countDownInterval: Long,
    private val kind: Int
) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * Kind 0 puts back the send label and re-enables the button; the other kinds restart the
     * owner's timer, and a null MyFragment timer is skipped.
     */
    override fun onFinish() {
        when (kind) {
            0 -> {
                val activity = owner as LoginActivity
                activity.emailSend.text = activity.getString(com.xb.xboardnext.R.string.send)
                activity.emailSend.isEnabled = true
            }
            1 -> (owner as MyFragment).timer?.start()
            else -> (owner as MyKefu).countDownTimer.start()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        when (kind) {
            0 -> {
                // Integer division truncates, so 4999 ms shows as "4 s".
                val seconds = (millisUntilFinished / 1000).toInt()
                val activity = owner as LoginActivity
                activity.emailSend.text = String.format("%s s", seconds)
                activity.emailSend.isEnabled = false
            }
            1 -> {
                val fragment = owner as MyFragment
                try {
                    fragment.lifecycleScope.launch(Dispatchers.Main, block = ClearAdapterCoroutine(fragment))
                    val seconds = (millisUntilFinished / 1000).toInt()
                    val mainActivity = fragment.activity as MainActivity?
                    var storedInfo: String? = mainActivity?.getXbData("info")

                    // The loading flag limits refreshData to a tick where it is still false. Even
                    // then it runs only near the end (2999 ms gives 2, under 3) or when no info is
                    // cached.
                    if (!fragment.loading) {
                        fragment.loading = true
                        if (seconds < 3 || storedInfo == null || storedInfo.isEmpty()) {
                            fragment.refreshData(true)
                        }
                    }
                    val updateActivity = fragment.activity as MainActivity?
                    updateActivity?.updateXbData("home_xiao", "")
                    // home_xiao is first cleared and then set to Y only when the cached info
                    // mentions auto_renewal; a null info becomes the text "null" here, so the flag
                    // stays empty.
                    if (storedInfo.toString().contains("auto_renewal")) {
                        val autoActivity = fragment.activity as MainActivity?
                        autoActivity?.updateXbData("home_xiao", "Y")
                    }
                    if (seconds > 10 && !fragment.refreshing) {
                        fragment.refreshing = true
                        val runActivity = fragment.activity as MainActivity?
                        runActivity?.runOnUiThread(MyFragmentTask(fragment, 4))
                    }
                    try {
                        val activity = fragment.activity as MainActivity?
                        val service = activity?.getSystemService("connectivity")
                        // Without a connectivity service or an active connected network the tick
                        // returns here, so the two notice fetches below only run online.
                        service ?: run {
                            return
                        }
                        val networkInfo = (service as ConnectivityManager).activeNetworkInfo
                        if (networkInfo == null || !networkInfo.isConnected) {
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    fragment.fetchNotices(fragment.systemType)
                    fragment.fetchNotices(fragment.dialogType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                val kefu = owner as MyKefu
                try {
                    kefu.mainActivity.refreshUi()
                    val activity = kefu.mainActivity
                    val manager = activity.getSystemService("connectivity") as ConnectivityManager
                    val networkInfo = manager.getActiveNetworkInfo()
                    if (networkInfo != null && networkInfo.isConnected()) {
                        kefu.queryLatest()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
