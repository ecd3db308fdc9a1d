package app.ui.callbacks

import app.tools.UiRunnable
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog

/** Renders a page of chat history on the UI thread; navScroll is passed on to renderLogs. */
class ChatLogTask(val kefu: MyKefu, val navScroll: Boolean, val rows: List<ChatLog>) : Runnable {
    override fun run() {
        // The page comes newest first (sorted by ctime desc); the chat lists oldest first.
        kefu.renderLogs(rows.reversed(), navScroll)
        // An older page keeps the reader's place: once laid out, the view goes to the newest row
        // of that page, the one just above what was on top.
        if (navScroll) kefu.nestedScrollView.postDelayed(UiRunnable(rows, kefu, 0), 300)
    }
}
