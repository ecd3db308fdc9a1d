package app.notice

import com.xb.xboardnext.MainActivity

/**
 * Runs the notice load off the UI thread: mode 1 when the page is created, 0 when it is shown
 * again. Both load the same way.
 */
class NoticeLoadTask(
    @JvmField val mode: Int,
    @JvmField val activity: MainActivity,
    @JvmField val fragment: NoticeListFragment
) : Runnable {

    override fun run() {
        fragment.loadNotices(activity)
    }
}
