package app.checkout

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Stores a plan page answer as "home_" + scope and redraws the page on the UI thread. Mode 0 reads
 * a Res (kept when success is set), any other mode a ResultVo (kept when message is empty). The
 * data is written with JsonUtil.gson, whose spaced output ("show": 1.0) is what fixBooleanJson
 * expects.
 */
class RequestCallback(
    private val fragment: PlanFragment,
    private val activity: MainActivity,
    private val scope: String,
    private val mode: Int
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        activity.runOnUiThread(UiTask(fragment, 0))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        System.err.println("===onResponse\n$body")
        try {
            val gson = JsonUtil.gson
            if (mode == 0) {
                val res = gson.fromJson(body, Res::class.java)
                if (res.success) activity.updateXbData("home_$scope", gson.toJson(res.data))
            } else {
                val vo = gson.fromJson(body, ResultVo::class.java)
                if (vo.message.isNullOrEmpty()) activity.updateXbData("home_$scope", gson.toJson(vo.data))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity.runOnUiThread(UiTask(fragment, 0))
    }
}
