package chat

import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** 1 is the answer to "delete all", 2 to recalling a message. */
class DeleteCallback(private val kefu: MyKefu, private val kind: Int) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        kefu.finishLoading()
        kefu.mainActivity.showToask("操作失败")
    }

    override fun onResponse(call: Call, response: Response) {
        kefu.finishLoading()
        val body = response.body!!.string()
        try {
            if (!JsonUtil.gson.fromJson(body, Res::class.java).success) {
                kefu.mainActivity.showToask("操作失败")
                return
            }
            when (kind) {
                1 -> kefu.mainActivity.runOnUiThread {
                    kefu.messages.clear()
                    kefu.chatContent.removeAllViews()
                }
                // The recalled row comes back empty with the poll; ask for it now.
                else -> kefu.queryLatest()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
