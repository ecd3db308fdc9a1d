package chat

import android.content.Intent
import android.net.Uri
import android.view.View
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.web.ApiClient

/** 1 plays a video kept on the server, 2 downloads a file, 0 and 3 send a failed message again. */
class ImageClickListener(private val kefu: MyKefu, private val log: ChatLog, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            1 -> {
                val url = String.format(
                    kefu.apiPaths["mediaUrl"].toString(), kefu.mainActivity.getUrl(), log.id, ApiClient.authToken
                )
                try {
                    kefu.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), log.file.type))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> kefu.downloadFile(log)
            else -> {
                // The failed row goes; the message is sent as a new one.
                kefu.chatContent.findViewById<View>(log.viewId)?.let { kefu.chatContent.removeView(it) }
                kefu.sendMessage(log.msg, log.file)
            }
        }
    }
}
