/*
 * Handles OkHttp replies for several screens, chosen by kind. OkHttp calls these methods off the
 * main thread, which is why view work is posted with runOnUiThread. Failures are only printed.
 * Each success reads the body once and logs it. Kind 0 then hands it to a DispatchTask and kind 2
 * caches the subscription data. Other kinds cache account info and flags before running
 * MyFragmentTask 3.
 */
package app.xboard.ui

import androidx.fragment.app.Fragment
import app.work.DispatchTask
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.Date

/**
 * startTime is used to log the elapsed milliseconds alongside each response body. Kinds 0 and 1
 * answer MyFragment, kind 2 (the subscription usage) HomeFragment.
 */
class ResponseCallback(
    private val startTime: Long,
    private val fragment: Fragment,
    private val kind: Int
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        when (kind) {
            0 -> e.printStackTrace()
            else -> e.printStackTrace()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (kind) {
            0 -> {
                // The body can be read only once, and a null body throws here before anything is
                // logged.
                val body = response.body!!.string()
                System.err.println("===onResponse = ${Date().time - startTime}\n$body")
                val activity = fragment.activity as MainActivity?
                if (activity != null) {
                    activity.runOnUiThread(DispatchTask(9, fragment, body))
                }
            }
            2 -> {
                val body = response.body!!.string()
                System.err.println("===onResponse = ${Date().time - startTime}\n$body")
                val home = fragment as HomeFragment
                try {
                    // The "data" object (transfer_enable, u, d) is stored as home_subscribe, then
                    // the traffic bar is drawn from it on the UI thread.
                    val map = Gson().fromJson(body, StringObjectMapTypeFourth().type) as Map<String, Any>
                    // A reply without data, or a detached fragment, ends the handler without
                    // storing anything.
                    val data = map["data"] ?: return
                    val activity = home.activity as MainActivity? ?: return
                    activity.updateXbData("home_subscribe", Gson().toJson(data))
                    activity.runOnUiThread { home.updateTrafficUsage() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                val body = response.body!!.string()
                System.err.println("===onResponse = ${Date().time - startTime}\n$body")
                try {
                    // Only a body containing the text email is treated as account info; others are
                    // ignored silently.
                    if (body.contains("email")) {
                        val map = Gson().fromJson(body, StringObjectMapTypeFourth().type) as Map<String, Any>
                        val activity = fragment.activity as MainActivity?
                        activity?.updateXbData("home_xiao", "")
                        // This is the same home_xiao rule as the timer tick: reset to empty, then
                        // Y when auto_renewal appears anywhere in the body.
                        if (body.contains("auto_renewal")) {
                            val activity2 = fragment.activity as MainActivity?
                            activity2?.updateXbData("home_xiao", "Y")
                        }
                        val activity3 = fragment.activity as MainActivity?
                        if (activity3 != null) {
                            val dataRaw = map["data"]
                            val serialized = Gson().toJson(dataRaw)
                            activity3.updateXbData("home_info", serialized)
                        }
                        val activity4 = fragment.activity as MainActivity?
                        activity4?.runOnUiThread(MyFragmentTask(fragment as MyFragment, 3))
                    }
                } catch (e: Exception) {
                    // Any parse or cast failure shows the res_fail error toast instead of updating
                    // the cache.
                    val activity = fragment.activity as MainActivity?
                    activity?.showToaskError(fragment.getString(R.string.res_fail))
                }
            }
        }
    }
}
