/*
 * Handles the server's reply to a request that saves a visited page. If the reply parses and its
 * success flag is true, a success toast names the save action. A reply that cannot be parsed shows
 * a request error, and a network failure is only printed.
 */
package app.adapter

import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Answer to saving a visited page in the search history. */
class SaveSearchCallback(private val onResume: Boolean, private val activity: WebActivity, private val vo: SearchVo) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read whole as text. A null body throws here, before the try block, so no
        // toast is shown for it.
        val result = response.body!!.string()
        System.err.println("===onResponse\n$result")
        try {
            // showToaskSuccess stays silent unless the page is a stored entry.
            if (JsonUtil.fromJson(Res::class.java, result).success) {
                activity.showToaskSuccess(
                    String.format(activity.getString(R.string.format_success), activity.getString(R.string.text_save))
                )
            }
        } catch (e: Exception) {
            // Reached for any exception in parsing or showing the toast. A reply that parses with
            // success false falls through silently instead.
            activity.showToaskError(activity.getString(R.string.error_request))
        }
    }
}
