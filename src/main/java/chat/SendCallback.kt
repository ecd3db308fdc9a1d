package chat

import android.view.View
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Answer to a sent message. The row drawn at once under the sid takes the saved message; a failed
 * send turns its spinner into the retry icon.
 */
class SendCallback(private val kefu: MyKefu, private val log: ChatLog, private val sid: Long) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        failed()
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        try {
            val res = JsonUtil.gson.fromJson(body, Res::class.java)
            if (!res.success) {
                failed()
                return
            }
            val saved = JsonUtil.gson.fromJson(JsonUtil.gson.toJson(res.data), ChatLog::class.java)
            val shown = if (saved == null || saved.id.isNullOrEmpty()) log.apply { status = "S" } else saved
            if (shown.sid.isNullOrEmpty()) shown.sid = sid.toString()
            // The row drawn at once keeps its click listeners (a file's download); they hold this log.
            log.id = shown.id
            shown.status1 = null
            kefu.mainActivity.runOnUiThread {
                // A poll answered before this did has drawn the saved message a second time: that row goes.
                if (shown !== log) kefu.chatContent.findViewById<View>(shown.viewId)?.let { kefu.chatContent.removeView(it) }
                kefu.updateLogView(shown)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            failed()
        }
    }

    private fun failed() {
        log.status = "W"
        log.status1 = null
        kefu.mainActivity.runOnUiThread { kefu.updateLogView(log) }
    }
}
