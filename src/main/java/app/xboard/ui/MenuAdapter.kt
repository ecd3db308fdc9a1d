/*
 * Binds the rows of several lists through one ArrayAdapter. getView picks the layout and binding
 * code by mode and reads that mode's data from the shared extra field. Node rows load flag images
 * from assets and cache them in extra. Order rows map status codes through extra and wire a pay
 * button. Side menu rows show message badges from a MsgVo in extra. Three branches cast extra, so
 * callers must set it to the matching type before rows are drawn.
 */
package app.xboard.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.BitmapDrawable
import app.tools.UiRunnable
import app.ui.ButtonClickListener
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MsgVo
import com.xb.xboardnext.vo.MyListVo
import com.xb.xboardnext.vo.MyOrderVo
import com.xb.xboardnext.vo.NoticeUserVo
import com.xb.xboardnext.vo.OptionsVo
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The mode decides the row layout, the item type and what extra must hold. Mode 0 uses OptionsVo
 * with a HashMap<String, Drawable> cache. Mode 1 uses MyOrderVo with a status map. Mode 3 uses
 * NoticeUserVo in the given layout. Mode 4 shows plain text rows in the given layout (the Home
 * mode spinner). Any other mode uses MyListVo with a MsgVo.
 */
class MenuAdapter(
    context: Context?,
    resource: Int,
    objects: List<Any?>,
    private val mode:Int
) : ArrayAdapter<Any?>(context!!, resource, objects) {
    /**
     * Modes 0 and 1 read it with !!, so it must be set before their rows are drawn. The default
     * mode skips badges while it is null.
     */
    var extra:Any?=null
    /**
     * Builds the order list in mode 1 with the search_order_item layout and fills extra with the
     * status labels that mode needs. A null listData fails the cast to List.
     */
    constructor(activity: MainActivity, listData: ArrayList<Any>?) : this(
        activity,
        R.layout.search_order_item,
        listData as List<Any>,
        1
    ){
        mapOf("month_price" to "月",
            "quarter_price" to "季",
            "half_year_price" to "半年",
            "year_price" to "年",
            "two_year_price" to "2年",
            "three_year_price" to "3年",
            "onetime_price" to "一次",
            "reset_price" to "重置")
        // Statuses 3 and 4 share one label, but getView colors only status 3 green.
        extra = mapOf(0 to "待支付",
            2 to "支付取消",
            3 to "支付成功",
            4 to "支付成功")
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Each branch except mode 4 inflates its layout only when no recycled view is passed. It
        // then rebinds the row, because recycled views keep values from earlier rows.
        when(mode){
            0->{
                if (convertView == null) {
                    convertView =
                        LayoutInflater.from(context).inflate(R.layout.search_nodes_item, parent, false)
                }
                val o = getItem(position)
                val vo = o as OptionsVo
                val blank = convertView!!.findViewById<ImageView>(R.id.node_blank)
                blank.visibility = if(vo.selected) View.VISIBLE else View.INVISIBLE
                val nodeBg = convertView.findViewById<View>(R.id.node_bg) as ImageView
                val imgSrc = vo.imgSrc
                // The cache in extra is shared by all rows, so each asset is decoded once and
                // reused on later binds.
                val drawables = extra as HashMap<String,Drawable>?
                try {
                    nodeBg.visibility = View.VISIBLE
                    // Every "null" is stripped, so a source of just "null" becomes empty and hides
                    // the flag below.
                    var realImgSrc = imgSrc.replace("null","")
                    // assets.open takes a path relative to the assets root: "/flags/x.png" opens as "flags/x.png"
                    realImgSrc = realImgSrc.removePrefix("/")
                    // A path ending in a slash loses all its slashes: "flags/" becomes "flags".
                    if(realImgSrc.endsWith("/")){
                        realImgSrc = realImgSrc.replace("/","")
                    }
                    if(realImgSrc.isEmpty()) {
                        nodeBg.visibility = View.INVISIBLE
                    }else{
                        // On a miss the asset is decoded, cached under the same path and shown. A
                        // missing asset throws into the empty catch, and the name and ping are
                        // still bound.
                        if (drawables!!.containsKey(realImgSrc)) {
                            nodeBg.setImageDrawable(drawables.get(realImgSrc))
                        } else {
                            val inputStream = context.assets?.open(realImgSrc)
                            if (inputStream != null) {
                                val drawable = BitmapDrawable(
                                    context.resources,inputStream)
                                drawables.put(realImgSrc, drawable)
                                nodeBg.setImageDrawable(drawable)
                                inputStream.close()
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                val title = convertView.findViewById<TextView>(R.id.node_name)
                title.text=vo.label
                val pingText = convertView.findViewById<TextView>(R.id.node_ping)

                val ping = vo.num
                // A ping of 999 shows "-" in green, and any negative value shows 超时 in red. Other
                // values show text such as "42ms" in green. The same color tints the state icon.
                val pingColor = if(ping == 999){
                    Color.parseColor("#00c385")
                }else{
                    if(ping<0){
                        Color.parseColor("#ec0000")
                    }else{
                        Color.parseColor("#00c385")
                    }
                }
                pingText.text= if(ping<0) "超时" else if(ping == 999) "-" else ("$ping"+"ms")
                pingText.setTextColor(pingColor)
                val netState = convertView.findViewById<ImageView>(R.id.node_state)
                netState.setColorFilter(pingColor)
            }
            3->{
                if (convertView == null) {
                    convertView =
                        LayoutInflater.from(context).inflate(R.layout.mode_item_notice, parent, false)
                }
                val vo = getItem(position) as NoticeUserVo
                convertView!!.findViewById<TextView>(R.id.notice_name).text = vo.notice.name
                // ctime is in milliseconds. An unread notice ("N") shows its mark.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                convertView.findViewById<TextView>(R.id.notice_time).text = sdf.format(Date(vo.ctime))
                convertView.findViewById<ImageView>(R.id.notice_read).visibility =
                    if (vo.read == "N") View.VISIBLE else View.INVISIBLE
            }
            4->{
                // ArrayAdapter's own binding inflates the given resource and sets the item's
                // toString() text. Without a field id, that resource must be a TextView layout.
                return super.getView(position, convertView, parent)
            }
            1->{
                // These are the labels set by the secondary constructor. If extra was never set,
                // the !! below throws.
                val statusLists = extra as HashMap<Int,String>?
                if (convertView == null) {
                    convertView =
                        LayoutInflater.from(context).inflate(R.layout.search_order_item, parent, false)
                }
                val o = getItem(position)
                val vo = o as  MyOrderVo
                val name = convertView!!.findViewById<TextView>(R.id.order_name)
                name.text=vo.plan.name
                val price = convertView.findViewById<TextView>(R.id.order_price)
                val df = DecimalFormat("#.##")//设置保留位数
                price.text=String.format("-¥%s", df.format((vo.total_amount / 100).toFloat()))
                val time = convertView.findViewById<TextView>(R.id.order_time)
                val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
                // created_at is in seconds. Multiplying by 1000 gives the milliseconds Date
                // expects, so 60 becomes 60000.
                time.text=sdf.format(Date(vo.created_at*1000))
                val goPay = convertView.findViewById<TextView>(R.id.order_go)
                // A new listener is made on each bind, so a recycled row's button always carries
                // the current row's order.
                goPay.setOnClickListener(ButtonClickListener(8,this,vo))
                // Status 1 has no label in the secondary constructor's map, so it falls back to
                // 未知.
                val status = if(statusLists!!.containsKey(vo.status)) statusLists[vo.status].toString() else "未知"
                convertView.findViewById<TextView>(R.id.order_status).text=status
                if(vo.status == 3){
                    convertView.findViewById<TextView>(R.id.order_status).setTextColor(Color.parseColor("#00c385"))
                }else{
                    convertView.findViewById<TextView>(R.id.order_status).setTextColor(Color.parseColor("#aaaaaa"))
                }
            }

            else->{
                if (convertView == null) {
                    convertView =
                        LayoutInflater.from(context).inflate(R.layout.sider_item, parent, false)
                }
                val o = getItem(position)
                val vo = o as  MyListVo
                convertView!!.findViewById<TextView>(R.id.side_item_name).text = context.getString(vo.name)
                convertView.findViewById<ImageView>(R.id.side_item_icon).setImageResource(vo.img)
                val notice = convertView.findViewById<ImageView>(R.id.side_msg_notice)
                // Badges change only while extra is set, and the casts inside assume it holds a
                // MsgVo.
                if (extra != null) {
                    try {
                        // Row 0 shows the systemNum badge and row 3 shows the chatNum badge. Other
                        // rows, or a zero count, hide it. An exception from a cast or !! also
                        // hides it and is logged.
                        if( position == 0 && (extra as MsgVo?)?.systemNum!!>0 ){
                            val msgNum:Int = (extra as MsgVo?)?.systemNum!!
                            // The context must be a MainActivity. UiRunnable receives the count,
                            // this adapter and the badge view, and it runs on the UI thread.
                            val activity = context as MainActivity
                            try {
                                activity.runOnUiThread(UiRunnable(msgNum,this,notice))
                            } catch (e: Exception) {
                            }
                            notice.visibility=View.VISIBLE
                        }else{
                            if(position == 3 && (extra as MsgVo).chatNum>0){
                                val msgNum:Int = (extra as MsgVo?)?.chatNum!!
                                val activity = context as MainActivity
                                try {
                                    activity.runOnUiThread(UiRunnable(msgNum,this,notice))
                                } catch (e: Exception) {
                                }
                                notice.visibility=View.VISIBLE
                            }else{
                                notice.visibility=View.GONE
                            }
                        }
                    }catch (e:Exception){
                        notice.visibility=View.GONE
                        e.printStackTrace()
                    }
                }
            }
        }

        // This is non-null here, since each branch that reaches it inflated a view when none was
        // recycled.
        return convertView!!
    }

}
