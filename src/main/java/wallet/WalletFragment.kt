/*
 * Lists the user's coupons. loadCoupons first draws whatever showCoupons can read from the
 * activity's data store, then posts a JSON query for the first page of coupons, sorted by ctime
 * descending. On success it stores the page's data list and redraws on the UI thread. It runs on
 * creation and every time the fragment is shown again. The progress bar is shown for the request
 * and hidden after both failure and any response.
 */
package wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.ApiEndpoints
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyCouponVo
import com.xb.xboardnext.vo.PageVo
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import screens.CouponAdapter
import java.io.IOException

/**
 * My coupons (My-tab row 3): the user's coupons from the conf server's coupon page, newest first,
 * each with a copy button. The list stored under "my_coupon" is shown while the page loads.
 */
class WalletFragment : Fragment(R.layout.fragment_wallet) {
    /**
     * Both views are set in onCreateView; showCoupons and loadCoupons touch them, so neither may
     * run before the view exists.
     */
    lateinit var listView: ListView
    lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wallet, container, false)
        listView = view.findViewById(R.id.list_view)
        // The empty text shows while the adapter is missing or has no rows.
        listView.emptyView = view.findViewById<TextView>(android.R.id.empty)
        progressBar = view.findViewById(R.id.progress_bar)
        (activity as MainActivity?)?.setupBackButton(view.findViewById<ImageView>(R.id.iv_back))
        loadCoupons()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // A hide/show transaction does not call onCreateView again, so this is the reload path
        // when the page comes back.
        if (!hidden) loadCoupons()
    }

    fun showCoupons() {
        // Returns quietly when the fragment is no longer attached to a MainActivity.
        val activity = activity as MainActivity? ?: return
        try {
            val list = JsonUtil.fromJsonList(MyCouponVo::class.java, activity.getXbData("my_coupon"))
            // A null parse result keeps the current adapter; a parse error is only printed.
            if (list != null) listView.adapter = CouponAdapter(activity, list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadCoupons() {
        val activity = activity as MainActivity? ?: return
        showCoupons()
        progressBar.visibility = View.VISIBLE
        // Only page 1 with 20 rows is asked for, so coupons beyond the first 20 by ctime are not
        // listed.
        val param = hashMapOf(
            "page" to 1,
            "size" to 20,
            "email" to activity.loginVo?.email,
            "sorts" to listOf(mapOf("code" to "ctime", "value" to "desc"))
        )
        // The Callback can run off the main thread, so every view change below goes through
        // runOnUiThread; activity is the one captured when the call was made.
        ApiClient.postJson(String.format(ApiEndpoints.couponPageUrl, activity.getUrl()), JsonUtil.gson.toJson(param), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                activity.runOnUiThread { progressBar.visibility = View.GONE }
                activity.showToaskError(activity.getString(R.string.error_network))
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body!!.string()
                System.err.println("===onResponse\n$body")
                try {
                    val gson = JsonUtil.gson
                    val res = gson.fromJson(body, Res::class.java)
                    // An answer with success false changes nothing except hiding the progress bar
                    // below.
                    if (res.success) {
                        // res.data is serialized again and parsed as PageVo, turning Gson's
                        // untyped tree into the typed page.
                        val page = gson.fromJson(gson.toJson(res.data), PageVo::class.java)
                        activity.updateXbData("home_my_coupon", gson.toJson(page.data))
                        activity.runOnUiThread { showCoupons() }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity.showToaskError(activity.getString(R.string.error_request))
                }
                // Reached after both the success path and the caught error, so any response hides
                // the bar.
                activity.runOnUiThread { progressBar.visibility = View.GONE }
            }
        })
    }
}
