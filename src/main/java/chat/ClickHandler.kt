package chat

import android.view.KeyEvent
import android.view.View
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog

/**
 * The chat page's buttons: 0 emoji panel, 1 send a file, 2 input field, 3 send, 4 close the reply
 * bar, 5 the emoji panel's backspace.
 */
class ClickHandler(private val kefu: MyKefu, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> kefu.emojiLayout.visibility =
                if (kefu.emojiLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            1 -> kefu.resultLauncher.launch("*/*")
            2 -> kefu.emojiLayout.visibility = View.GONE
            // draftText holds the last menu action: the input then finishes an edit or a reply.
            3 -> when (kefu.draftText) {
                "edit" -> kefu.editMessage(null, true)
                "reply" -> {
                    val sending = kefu.chatInput.text.isNotBlank()
                    kefu.replyMessage(ChatLog(), true)
                    if (sending) closeReply()
                }
                else -> kefu.sendMessage("", null)
            }
            4 -> closeReply()
            else -> kefu.chatInput.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }
    }

    private fun closeReply() {
        kefu.replyLayout.visibility = View.GONE
        kefu.draftText = ""
        kefu.replyId = ""
        kefu.replyMsg = ""
    }
}
