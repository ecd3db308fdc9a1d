/*
 * Receives OkHttp results for requests made from InviteFragment and routes each one by the mode
 * number it was built with. A successful body is parsed as ResultVo. Its data part is turned back
 * into JSON and stored through MainActivity.updateXbData under a key built from the fragment's
 * keyPrefix. A parse error becomes an error toast. Follow-up WalletTask work is posted with
 * runOnUiThread, because these methods run on OkHttp's callback thread.
 */
package app.invite

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

// Handles the invite page's HTTP responses; mode selects which request it belongs to
class InviteCallback(
    private val fragment: InviteFragment,
    private val mode: Int
) : Callback {

    /**
     * Only modes 0 and 1 log the IOException. Any other mode ignores the failure, and no mode
     * shows a toast or retries.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (mode) {
            0 -> {
                e.printStackTrace()
            }
            1 -> {
                e.printStackTrace()
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (mode) {
            0 -> { // config response
                // string() reads the whole body and closes it, so the body can be read only once.
                val body = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                try {
                    val gson = JsonUtil.gson
                    val vo = gson.fromJson(body, ResultVo::class.java)
                    val msg = vo.message
                    // Data is stored only when the server sent no message. A response with a
                    // non-empty message is dropped without any feedback.
                    if (msg == null || msg.isEmpty()) {
                        val mainActivity = fragment.activity as MainActivity?
                        mainActivity?.updateXbData("home_" + fragment.keyPrefix + "config",
                            gson.toJson(vo.data))
                    }
                } catch (e: Exception) {
                    val mainActivity = fragment.activity as MainActivity?
                    mainActivity?.showToaskError(fragment.getString(R.string.invite_info))
                }

            }
            1 -> { // invite response
                val body = response.body!!.string()
                System.err.println("===onResponse\n" + body)
                try {
                    val gson = JsonUtil.gson
                    val vo = gson.fromJson(body, ResultVo::class.java)
                    // Unlike mode 0, the message is not checked here, so the data is stored
                    // whatever the message says. After that, WalletTask mode 7 is queued on the UI
                    // thread.
                    val mainActivity = fragment.activity as MainActivity?
                    mainActivity?.updateXbData("home_" + fragment.keyPrefix + "invite",
                        gson.toJson(vo.data))

                    val main = fragment.activity as MainActivity?
                    main?.runOnUiThread(WalletTask(fragment, 7))
                } catch (e: Exception) {
                    val mainActivity = fragment.activity as MainActivity?
                    mainActivity?.showToaskError(fragment.getString(R.string.invite_info))
                }
            }
            else -> {
                // Other modes never read the body, so it is closed here to release the connection
                // before WalletTask mode 9 is queued.
                response.close()
                val main = fragment.activity as MainActivity?
                main?.runOnUiThread(WalletTask(fragment, 9))
            }
        }
    }

}
