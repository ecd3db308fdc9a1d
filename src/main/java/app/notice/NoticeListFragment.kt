/*
 * Lists the stored system notices. onCreateView checks four required views, builds the binding,
 * starts a NoticeLoadTask on a new thread, and attaches a click listener that shares one detail
 * fragment across taps. loadNotices first makes sure the activity has a server URL, then shows the
 * saved notices on the UI thread and queries the server with the user's email. showNotices parses
 * the JSON saved under "msgs" and either shows the empty view or fills the list through
 * MenuAdapter. Each time the fragment is shown again after being hidden, it starts another load
 * task.
 */
package app.notice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.binding.EmptyStateBinding
import app.compat2.TaggedHolder
import app.util.ApiEndpoints
import app.xboard.ui.MenuAdapter
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MsgVo
import com.xb.xboardnext.vo.NoticeUserVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

class NoticeListFragment : Fragment(R.layout.fragment_home_notice) {
    var binding: EmptyStateBinding? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}
    /**
     * Set only in onCreateView when the host is a MainActivity; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listView: ListView

    /**
     * 先显示已保存的通知，再请求最新的系统通知
     */
    fun loadNotices(mainActivity: MainActivity) {
        // With no URL yet, initAppData gets one chance to provide it, and the check is repeated on
        // the next line.
        if (mainActivity.getUrl().isNullOrEmpty()) {
               mainActivity.initAppData()
           }
        if (!mainActivity.getUrl().isNullOrEmpty())
           {
               // Saved notices are shown at once, before the network query returns, on the UI
               // thread as they fill the list.
               mainActivity.runOnUiThread { showNotices() }
               val loginVo = mainActivity.loginVo
               // The URL is built from the server URL, the fixed category "system" and the login
               // email, and the response is handed to a TaggedHolder bound to this fragment.
               ApiClient.getJson(ApiEndpoints.noticeQueryUrl.format(mainActivity.getUrl(),"system",loginVo?.email), TaggedHolder(18, mainActivity, this))
           }else{
               // Still no URL after initialising, so the user is only warned to log in and no
               // request is sent.
               mainActivity.showToaskWarning(getString(R.string.please_login_first))
           }
    }

    /**
     * 显示已保存的系统通知
     */
    fun showNotices() {
        try {
            // 1. 获取originData
            val msgVo = JsonUtil.gson.fromJson((activity as MainActivity?)?.getXbData(KEY.MSGS), MsgVo::class.java)

            // 2. 转换数据
            val list: MutableList<NoticeUserVo> = JsonUtil.fromJsonList(
                    NoticeUserVo::class.java, JsonUtil.gson.toJson(msgVo.systemData))

            // For an empty list, the title view is made visible and registered as the list's empty
            // view.
            if (list.isEmpty()) {
                binding?.titleText?.visibility = View.VISIBLE
                listView.setEmptyView(binding?.titleText)
            } else {
                binding?.titleText?.visibility = View.GONE
                val messageAdapter = MenuAdapter(activity as MainActivity, R.layout.mode_item_notice, list, 3)
                listView.setAdapter(messageAdapter)
            }
        } catch (e: Exception) {
            // Parse and display failures are only printed.
            e.printStackTrace()
        }
    }

    object KEY {
        const val MSGS = "msgs"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_notice, container, false)
        // missingId follows each lookup, so the exception names the first required view that is
        // absent.
        var missingId = android.R.id.empty
        val emptyView = ViewBindings.findChildViewById<TextView>(view, android.R.id.empty)
        if (emptyView != null) {
            missingId = R.id.iv_back
            val backButton = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_back)
            if (backButton != null) {
                missingId = R.id.list_view
                val noticeList = ViewBindings.findChildViewById<ListView>(view, R.id.list_view)
                if (noticeList != null) {
                    missingId = R.id.tv_title
                    // tv_title only has to exist; it is not passed into the binding.
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) != null) {
                        val root = view as CoordinatorLayout
                        val binding = EmptyStateBinding(root, emptyView, backButton, noticeList)
                        this.binding = binding
                        (activity as MainActivity?)?.run {
                            listView = binding.rightPanel as ListView
                            setupBackButton(binding.leftPanel as ImageView)
                            // Loading runs off the UI thread; loadNotices posts showNotices back
                            // through runOnUiThread.
                            val loadTask = NoticeLoadTask(1,this,this@NoticeListFragment)
                            run {
                                Thread(loadTask).start()
                            }
                            // One detail fragment is created per view creation and reused for
                            // every tapped row.
                            val noticeFragment = NoticeDetailFragment()
                            listView.setOnItemClickListener(NoticeItemClickListener(this@NoticeListFragment, this, noticeFragment))
                        }
                        return root
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // listView still points at the old ListView until onCreateView runs again.
        binding = null
    }

    /**
     * 系统生命周期或UI状态监听函数
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden)  (activity as MainActivity?)?.run {
        // Each return to visibility starts a new thread with a task built with 0 instead of the 1
        // used at creation.
        val loadTask = NoticeLoadTask(0,this,this@NoticeListFragment)
        run {
            Thread(loadTask).start()
        }
    }
    }
}
