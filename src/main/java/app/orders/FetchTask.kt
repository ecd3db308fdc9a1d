package app.orders

import com.xb.xboardnext.MainActivity

/**
 * Runs the order fetch off the UI thread: mode 1 when the page is created, 0 when it is shown
 * again. Both fetch the same way.
 */
class FetchTask(
    @JvmField val mode: Int,
    @JvmField val activity: MainActivity,
    @JvmField val fragment: OrderListFragment
) : Runnable {

    override fun run() {
        fragment.fetchOrders(activity)
    }
}
