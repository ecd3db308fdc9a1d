package app.work

import app.notice.NoticeListFragment

/** Shows the notices just stored, on the UI thread; kind is not read. */
class HomeMessagesTask(val kind: Int, val fragment: NoticeListFragment) : Runnable {
    override fun run() {
        fragment.showNotices()
    }
}
