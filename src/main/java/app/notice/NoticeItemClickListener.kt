/*
 * Handles a tap on a notice row. It stores the notice's title and content in the activity's data
 * and switches from the list fragment to the detail fragment. If the notice's read flag is "N", it
 * then sends a PUT with an empty JSON body to mark it read on the server.
 */
package app.notice

import android.view.View
import android.widget.AdapterView
import app.certificate.LogCallback
import app.util.ApiEndpoints
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.NoticeUserVo
import com.xb.xboardnext.web.ApiClient

class NoticeItemClickListener(val noticeListFragment: NoticeListFragment, val mainActivity: MainActivity, val noticeFragment: NoticeDetailFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val adapterView = noticeListFragment.listView.adapter
        val item = adapterView.getItem(position)
        // Throws ClassCastException if the adapter holds anything other than NoticeUserVo items.
        val noticeUserVo = item as NoticeUserVo
        val title = noticeUserVo.notice.name
        mainActivity.updateXbData("home_FF_my_msg1_title", title)
        mainActivity.updateXbData("home_FF_my_msg1", noticeUserVo.notice.content)
        mainActivity.showFragment(noticeFragment, noticeListFragment, "FF_my_msg1")

        //标记已读
        if ("N" != noticeUserVo.read) return
        // Errors while building or sending the request are only printed; by then the detail
        // fragment is already shown.
        try {
            val url = ApiEndpoints.noticeUpdateUrl.format(mainActivity.getUrl(), noticeUserVo.id)
            val post_params = "{}"
            ApiClient.putJson(url, post_params, LogCallback(10))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
