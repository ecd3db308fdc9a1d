/*
 * Runs a UI action for the checkout fragment: mode 0 flips the progress bar between VISIBLE and
 * GONE, and any other mode clicks the binding's view.
 */
package app.checkout

import android.view.View

class ViewRunnable(val mode:Int, val page: CheckoutFragment):Runnable {

    override fun run() {
        when(mode){
            //显示或隐藏加载进度条
            0->if(page.progressBar.visibility == View.GONE){page.progressBar.visibility = View.VISIBLE}else{page.progressBar.visibility = View.GONE}
            else->page.binding?.view?.performClick()
        }
    }
}
