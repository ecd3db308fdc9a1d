/*
 * Handles the HTTP replies for the invite wallet screen, with the constructor's type choosing how
 * a reply is read. Types 1 and 2 parse the body with the shared Gson instance and store the
 * payload through MainActivity.updateXbData under a key built from the fragment's keyPrefix. They
 * then post a WalletTask onto the UI thread, so the fragment redraws from the stored data. Type 0
 * only posts a WalletTask, and any other type either shows the server message as an error toast or
 * posts a refresh. A parse failure in any branch that reads the body ends in a generic
 * request-error toast.
 */
package app.invite

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class WalletCallback(
    val fragment: InviteFragment,
    val type: Int
) : Callback {

    /**
     * Network failures never reach the user: type 0 ignores them, and every other type only prints
     * the stack trace.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (type) {
            0 -> { }
            1 -> e.printStackTrace()
            2 -> e.printStackTrace()
            else -> e.printStackTrace()
        }
    }

    /**
     * OkHttp calls this off the main thread, so each fragment refresh is posted through
     * runOnUiThread; a detached fragment gives a null activity and the step is skipped.
     */
    override fun onResponse(call: Call, response: Response) {
        when (type) {
            0 -> {
                // Type 0 ignores the body and posts WalletTask type 5, which calls startFetches.
                val ac0 = fragment.activity as MainActivity?
                ac0?.runOnUiThread { WalletTask(fragment, 5).run() }
            }
            1 -> {
                // The body is asserted non-null and read once into a string, because string()
                // consumes the stream.
                val result = response.body!!.string()
                System.err.println("===onResponse\n$result")
                try {
                    val vo = JsonUtil.gson.fromJson(result, ResultVo::class.java)
                    val msg = vo.message
                    // A non-empty message ends this branch silently: nothing is stored and no
                    // refresh is posted, unlike the last branch, which toasts it.
                    if (!msg.isNullOrEmpty()) return

                    // The data is turned back into JSON and saved under "home_" + keyPrefix +
                    // "detail", so a keyPrefix of "a" gives "home_adetail"; WalletTask type 6 then
                    // calls loadDetails.
                    val ac1 = fragment.activity as MainActivity?
                    ac1?.updateXbData(
                        "home_" + fragment.keyPrefix + "detail",
                        JsonUtil.gson.toJson(vo.data)
                    )

                    val ac11 = fragment.activity as MainActivity?
                    ac11?.runOnUiThread { WalletTask(fragment, 6).run() }
                } catch (e: Exception) {
                    val ac15 = fragment.activity as MainActivity?
                    ac15?.showToaskError(fragment.getString(R.string.error_request))
                }
            }
            2 -> {
                val result = response.body!!.string()
                System.err.println("===onResponse\n$result")
                try {
                    val vo = JsonUtil.gson.fromJson(result, Res::class.java)
                    // Only a true success flag stores the orders; any other reply is dropped
                    // without a message.
                    if (vo.success) {
                        // The data is saved under home_<keyPrefix>order, and WalletTask type 8
                        // then calls loadOrders.
                        val ac = fragment.activity as MainActivity?
                        ac?.updateXbData(
                            "home_" + fragment.keyPrefix + "order",
                            JsonUtil.gson.toJson(vo.data)
                        )

                        val ac2 = fragment.activity as MainActivity?
                        ac2?.runOnUiThread { WalletTask(fragment, 8).run() }
                    }
                } catch (e: Exception) {
                    val ac25 = fragment.activity as MainActivity?
                    ac25?.showToaskError(fragment.getString(R.string.error_request))
                }
            }
            else -> {
                val result = response.body!!.string()
                System.err.println("===onResponse\n$result")
                try {
                    val vo = JsonUtil.gson.fromJson(result, ResultVo::class.java)
                    val msg = vo.message
                    if (!msg.isNullOrEmpty()) {
                        val ac3 = fragment.activity as MainActivity?
                        ac3?.showToaskError(vo.message)
                        return
                    }

                    // With no message, WalletTask type 10 reaches WalletTask's else branch, which
                    // calls fetchInvite.
                    val ac4 = fragment.activity as MainActivity?
                    ac4?.runOnUiThread { WalletTask(fragment, 10).run() }
                } catch (e: Exception) {
                    val ac5 = fragment.activity as MainActivity?
                    ac5?.showToaskError(fragment.getString(R.string.error_request))
                }
            }
        }
    }
}
