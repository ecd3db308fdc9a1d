/*
 * Handles chat server replies to an edit (kind 0) or a poll (any other kind), parsing each body
 * into Res. A successful edit clears the input and draft on the UI thread, and a failed one shows
 * a toast. A successful poll that returns rows posts them to the UI thread, and a parse error is
 * only logged.
 */
package chat

import app.work.DispatchTask
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** 0 is the answer to an edit, 1 the messages of the last minute (the poll). */
class ApiCallback(private val kefu: MyKefu, private val kind: Int) : Callback {

    /**
     * A network failure is only logged, so neither an edit nor a poll tells the user.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        try {
            val res = JsonUtil.gson.fromJson(body, Res::class.java)
            when (kind) {
                0 -> {
                    if (!res.success) {
                        kefu.mainActivity.showToask("修改失败")
                        return
                    }
                    // The edited row itself comes back with the next poll.
                    kefu.mainActivity.runOnUiThread {
                        kefu.chatInput.setText("")
                        kefu.draftText = ""
                    }
                }
                else -> {
                    if (!res.success) return
                    // res.data is turned back into JSON text so fromJsonList can read it as
                    // ChatLog rows.
                    val rows = JsonUtil.fromJsonList(ChatLog::class.java, JsonUtil.gson.toJson(res.data))
                    if (!rows.isNullOrEmpty()) {
                        kefu.mainActivity.runOnUiThread(DispatchTask(rows, kefu, 12))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
