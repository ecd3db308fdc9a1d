package cache

import com.xb.xboardnext.vo.ChatLog

/** The chat messages the page has drawn, oldest first. */
class LogCache(val kind: Int) {
    val items = mutableListOf<ChatLog>()
}
