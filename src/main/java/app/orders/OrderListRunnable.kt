/*
 * A Runnable that hides the fragment's progress bar for mode 0 and refreshes its order list for
 * any other mode.
 */
package app.orders

import android.view.View

class OrderListRunnable(
    @JvmField val fragment: OrderListFragment,
    @JvmField val mode: Int
) : Runnable {

    override fun run() {
        when (this.mode) {
            0 -> fragment.progressBar.setVisibility(View.GONE)
            else -> fragment.updateOrderList()
        }
    }
}
