package chat

import android.net.Uri
import android.provider.OpenableColumns
import android.text.format.Formatter
import android.util.Base64
import androidx.activity.result.ActivityResultCallback
import androidx.core.widget.NestedScrollView
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.FileVo

/**
 * 0 watches the message list's scrolling; 1 to 3 take activity results: 3 is the file picked for
 * sending, 1 and 2 (the unused launcher and the permission request) need nothing further.
 */
class ResultCallback<O>(private val kefu: MyKefu, private val kind: Int) :
    ActivityResultCallback<O>, NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Pulled up to the top: the next older page.
        if (scrollY == 0 && oldScrollY > 0) {
            kefu.loadPage(kefu.pageNo + 1, true)
        }
    }

    override fun onActivityResult(result: O) {
        if (kind != 3) {
            return
        }
        val uri = result as Uri? ?: return
        try {
            val resolver = kefu.mainActivity.contentResolver
            val type = resolver.getType(uri) ?: "application/octet-stream"
            var name = uri.lastPathSegment.toString()
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) name = it.getString(0)
            }
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return
            // Pictures, sound and video are shown in the chat from the message itself ("N"); other
            // files are fetched from the server.
            val inline = type.startsWith("image/") || type.startsWith("audio/") || type.startsWith("video/")
            val fileVo = FileVo(
                name, type, Formatter.formatShortFileSize(kefu.mainActivity, bytes.size.toLong()),
                if (inline) "N" else "Y"
            )
            kefu.sendMessage("data:$type;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP), fileVo)
        } catch (e: Exception) {
            e.printStackTrace()
            kefu.mainActivity.showToaskError("发送文件失败：" + e.message)
        }
    }
}
