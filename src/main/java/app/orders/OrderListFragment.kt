/*
 * Lists order entries, leaving out any whose period is deposit, and shows a progress bar while
 * data loads. onCreateView binds the required views, wires the back button and item clicks, then
 * starts a FetchTask thread, and showing a hidden fragment again starts another. fetchOrders
 * renders whatever order data the activity already holds, then requests fresh data through
 * ApiClient, or hides the progress bar and warns when no server URL exists. View changes are
 * posted to the UI thread as OrderListRunnable instances: mode 0 hides the progress bar and any
 * other mode calls updateOrderList.
 */
package app.orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

import app.binding.RefreshBinding
import app.compat2.RenderOptions
import app.util.ApiEndpoints
import app.util.AppFormats
import app.xboard.ui.ItemClickListener
import app.xboard.ui.MenuAdapter

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyOrderVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

class OrderListFragment : Fragment(R.layout.fragment_order_list) {


    /**
     * Null before the view is created and again after onDestroyView.
     */
    @JvmField
    var bindings: RefreshBinding? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * Assigned in onCreateView only when a MainActivity is attached; reading it before then, for
     * example from a mode 0 OrderListRunnable, throws UninitializedPropertyAccessException.
     */
    lateinit var progressBar: ProgressBar

    lateinit var listView: ListView

    fun hideProgressBar() {

        // The hide is posted to the UI thread so this can be called off it. Nothing happens while
        // the fragment is detached.
        val activity = this.activity as MainActivity?
        if (activity != null) {
            activity.runOnUiThread(OrderListRunnable(this, 0))
        }
    }

    fun fetchOrders(activity: MainActivity) {
        if (activity.getUrl().isNullOrEmpty()) {
            activity.initAppData()
        }
        // The URL is read again instead of using an else branch, so a URL filled in by initAppData
        // is used in this same call.
        if (!activity.getUrl().isNullOrEmpty()) {
            // Shows whatever order data is already stored before requesting fresh data; the list
            // is a view, so it is filled on the UI thread.
            activity.runOnUiThread(OrderListRunnable(this, 1))

            // The server URL is substituted into the endpoint format string. The response is
            // handed to RenderOptions together with this fragment and the activity.
            ApiClient.getJson(
                java.lang.String.format(
                    ApiEndpoints.orderFetchUrl, activity.getUrl()
                ), RenderOptions(18, this, activity)
            )
        } else {
            hideProgressBar()
            activity.showToaskWarning(this.getString(R.string.no_valid_server_url))
        }
        return
    }

    fun updateOrderList() {
        try {
            // A null from the safe call becomes the text "null" through toString, and any parse
            // failure ends in the catch below.
            val dataObj = (this.activity as MainActivity?)?.getXbData("order")
            val result2 = AppFormats.fixBooleanJson(dataObj.toString(), "show")
            val result3 = AppFormats.fixBooleanJson(result2, "renew")


            val orders = JsonUtil.fromJsonList(MyOrderVo::class.java, result3)
            val list = ArrayList<Any>()
            for (order in orders) {
                // For orders with periods month, deposit and year, the list keeps two entries.
                if (order.period != "deposit") {
                    list.add(order)
                }
            }

            // Handle empty list - show header if list is empty
            if (list.isEmpty()) {
                this.bindings?.header?.setVisibility(View.VISIBLE)
                // The header is set as the list's empty view, so it stands in for the list while
                // the list has no items.
                listView.setEmptyView(bindings?.header)
            } else {
                this.bindings?.header?.setVisibility(View.GONE)

                listView.setAdapter(
                    MenuAdapter(
                        (this.activity as MainActivity),
                        list
                    )
                );
            }
        } catch (e: Exception) {
            // Failures are only logged, and the list keeps its previous state.
            e.printStackTrace()
            return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: android.view.View = inflater.inflate(R.layout.fragment_order_list, container, false)
        // emptyId always holds the id being checked, so a failed lookup is named in the exception
        // below; a missing R.id.progress, for example, puts that resource name in the message.
        var emptyId: Int = android.R.id.empty
        val v2 = ViewBindings.findChildViewById<View>(view, emptyId) as TextView?
        if (v2 != null) {
            emptyId = R.id.content
            val v = ViewBindings.findChildViewById<View>(view, emptyId) as ImageView?
            if (v != null) {
                emptyId = R.id.refreshContainer
                val v3 = ViewBindings.findChildViewById<View>(view, emptyId) as ListView?
                if (v3 != null) {
                    emptyId = R.id.progress
                    val v4 = ViewBindings.findChildViewById<View>(view, emptyId) as ProgressBar?
                    if (v4 != null) {
                        emptyId = R.id.header;
                        // The header must exist before the binding is built, although it is not
                        // passed to the constructor.
                        if (ViewBindings.findChildViewById<View>(view, emptyId) as TextView? != null) {
                            val binding = RefreshBinding(
                                view as CoordinatorLayout,
                                v2 as TextView,
                                v as ImageView,
                                v3 as ListView,
                                v4 as ProgressBar
                            )
                            this.bindings = binding
                            val activity = (this.activity as MainActivity?)

                            // Without an activity, the binding is stored but listView and
                            // progressBar stay unassigned and no fetch starts.
                            if (activity != null) {
                                this.bindings?.apply {
                                    listView = refreshContainer as ListView
                                    progressBar = progress
                                    activity.setupBackButton(content as ImageView)
                                    listView.setOnItemClickListener(
                                        ItemClickListener(
                                            this@OrderListFragment, activity, 2
                                        )
                                    )
                                    progressBar.setVisibility(View.VISIBLE)

                                    // Runs FetchTask on a new thread so the UI thread is not
                                    // blocked.
                                    Thread(FetchTask(1, activity, this@OrderListFragment)).start()
                                }
                            }
                            return view
                        }
                    }
                }
            }
        }
        val resourceName = view.getResources().getResourceName(emptyId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()


        // Dropped so the fragment keeps no binding to the destroyed views.
        bindings = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Only becoming visible starts a reload, and it passes 0 to FetchTask where creation
        // passes 1.
        if (!hidden) {
            val activity = (this.activity as MainActivity?)

            if (activity != null) {
                Thread(FetchTask(0, activity, this)).start()
            }
        }
    }
}
