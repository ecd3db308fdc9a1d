package app.invite

import androidx.fragment.app.g0_2
import app.timing.A_2
import app.timing.d_2
import app.timing.e_2
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import java.io.IOException

// Handles the invite page's HTTP responses; mode selects which request it belongs to
class InviteCallback(
    private val fragment: InviteFragment,
    private val mode: Int
) : e_2 {

    /**
     * Failures in either mode are only printed: nothing is shown to the user and the cached data
     * stays as it was.
     */
    override fun onFailure(call: d_2, e: IOException) {
        when (mode) {
            0 -> {
                e.printStackTrace()
            }
            1 -> {
                e.printStackTrace()
            }
        }
    }

    override fun onResponse(call: d_2, response: A_2) {
        when (mode) {
            0 -> { // config response
                val body = response.n.l()
                g0_2.t("===onResponse\n", body, System.err)
                try {
                    val gson = JsonUtil.gson
                    // A body that isn't valid ResultVo JSON, or an error thrown while storing it,
                    // lands in the catch below and shows the invite_info string.
                    val vo = gson.b(ResultVo::class.java, body) as ResultVo
                    val msg = vo.getMessage()
                    // The config is cached only when the message is null or empty. A non-empty
                    // message leaves the previous config in place.
                    if (msg == null || msg.isEmpty()) {
                        val mainActivity = fragment.c() as MainActivity?
                        mainActivity?.updateXbData("home_" + fragment.keyPrefix + "config",
                            gson.g(vo.getData()))
                    }
                } catch (e: Exception) {
                    val mainActivity = fragment.c() as MainActivity?
                    mainActivity?.showToaskError(fragment.i(R.string.invite_info))
                }

            }
            1 -> { // invite response
                val body = response.n.l()
                g0_2.t("===onResponse\n", body, System.err)
                try {
                    val gson = JsonUtil.gson
                    val vo = gson.b(ResultVo::class.java, body) as ResultVo
                    // Unlike mode 0, invite data is cached whatever the message says.
                    val mainActivity = fragment.c() as MainActivity?
                    mainActivity?.updateXbData("home_" + fragment.keyPrefix + "invite",
                        gson.g(vo.getData()))

                    // WalletTask 7 is posted only after caching succeeds. An exception skips it.
                    val main = fragment.c() as MainActivity?
                    main?.runOnUiThread(WalletTask(fragment, 7))
                } catch (e: Exception) {
                    val mainActivity = fragment.c() as MainActivity?
                    mainActivity?.showToaskError(fragment.i(R.string.invite_info))
                }
            }
            else -> {
                // Other modes post WalletTask 9 on success, but their failures are ignored.
                val main = fragment.c() as MainActivity?
                main?.runOnUiThread(WalletTask(fragment, 9))
            }
        }
    }

}
