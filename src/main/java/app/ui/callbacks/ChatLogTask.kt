package app.ui.callbacks

import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog

/** Renders a page of chat history on the UI thread; navScroll is passed on to renderLogs. */
class ChatLogTask(val kefu: MyKefu, val navScroll: Boolean, val rows: List<ChatLog>) : Runnable {
    override fun run() {
        // The page comes newest first (sorted by ctime desc); the chat lists oldest first.
        kefu.renderLogs(rows.reversed(), navScroll)
    }
}
