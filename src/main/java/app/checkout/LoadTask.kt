package app.checkout

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.web.ApiClient

/**
 * One of the plan page's five loads, run on its own thread by fetchAll. Mode 0 is a conf-server
 * query (plan groups and confs, answered as Res); mode 1 goes through requestApi to the panel
 * (plans, orders, payment methods, answered as ResultVo). The answer is stored as "home_" + key.
 */
class LoadTask(
    private val fragment: PlanFragment,
    private val activity: MainActivity,
    private val items: Map<String, String?>,
    private val key: String,
    private val mode: Int
) : () -> Unit {

    override fun invoke() {
        val url = items[key].toString()
        if (mode == 0) {
            ApiClient.getJson(String.format(url, activity.getUrl()), RequestCallback(fragment, activity, key, 0))
        } else {
            fragment.requestApi(activity, url, key)
        }
    }
}
