/*
 * Binds a list of MyCouponVo to the coupon row layout, reusing recycled rows. Each row shows the
 * name, the code and a date range. Its copy button gets a ButtonClickListener of kind 4 that
 * carries the row's coupon.
 */
package screens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.ui.ButtonClickListener
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyCouponVo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Rows of the coupon page: name, code, validity; the copy button copies the code (kind 4). */
class CouponAdapter(context: Context, list: List<MyCouponVo>) : ArrayAdapter<MyCouponVo>(context, R.layout.wallet_coupon_item, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is; a new one is inflated with attachToRoot false, so the
        // ListView attaches it.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.wallet_coupon_item, parent, false)
        val vo = getItem(position)!!
        // Both stime and etime go through Date(long), so they are read as epoch milliseconds.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        view.findViewById<TextView>(R.id.coupon_name).text = vo.name
        view.findViewById<TextView>(R.id.coupon_code).text = vo.code
        view.findViewById<TextView>(R.id.coupon_time).text = "${format.format(Date(vo.stime))} ~ ${format.format(Date(vo.etime))}"
        // A new listener is set on every bind, so a recycled row copies its current coupon and not
        // the one it showed before.
        view.findViewById<TextView>(R.id.coupon_copy).setOnClickListener(ButtonClickListener(4, this, vo))
        return view
    }
}
