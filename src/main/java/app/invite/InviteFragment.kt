/*
 * Shows the invite page: invite codes, commission details, withdrawal orders and commission
 * statistics, plus one dialog that handles both transfer and withdrawal. onCreateView binds the
 * views, wires the click listeners and starts the background WalletTask fetches. It then renders
 * at once whatever MainActivity.getXbData returns for keys built from keyPrefix. Each load method
 * parses one cached JSON string with JsonUtil or Gson and rebuilds one list container. The load
 * methods return early when the activity or the binding is gone. Network results come back through
 * InviteCallback and WalletCallback on other threads.
 */
package app.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.binding.InviteBinding
import app.ui.ButtonClickListener
import app.ui.DismissListener
import app.util.AppFormats
import app.xboard.ui.DialogDismissListener
import app.xboard.ui.StringObjectMapType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.Details
import com.xb.xboardnext.vo.InviteVo
import com.xb.xboardnext.vo.MyInviteVo
import com.xb.xboardnext.vo.OrderInfo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InviteFragment : Fragment(R.layout.invite) {
    /**
     * Prefix for the cache keys this page reads; for example, "my_inv_" plus "detail" gives
     * "my_inv_detail".
     */
    val keyPrefix = "my_inv_"
    /**
     * URL templates filled with String.format. The first %s is always the base from
     * MainActivity.getUrl. "detail" also takes a page and a page size, and "order" takes an email.
     */
    val apiUrls = mapOf(
        Pair("invite", "%s/api/us/client/v1/user/invite/fetch"),
        Pair("detail", "%s/api/us/client/v1/user/invite/details?current=%s&page_size=%s"),
        Pair("ticket", "%s/api/us/client/v1/user/ticket/fetch"),
        Pair("save", "%s/api/us/client/v1/user/invite/save"),
        Pair("trafficLog", "%s/api/us/client/v1/user/stat/getTrafficLog"),
        Pair("transfer", "%s/api/us/client/v1/user/transfer"),
        Pair("withdraw", "%s/api/us/client/v1/user/ticket/withdraw"),
        Pair("order", "%s/api/usconf/client/conf/user/order/info/query?email=%s"),
        Pair("finish", "%s/api/usconf/client/conf/user/order/info/finish"),
        Pair("orderSave", "%s/api/usconf/client/conf/user/order/info/save"),
        Pair("config", "%s/api/us/client/v1/custom/config?key=invite")
    )

    /**
     * Defaults used until the cached config supplies commission_withdraw_method or
     * commission_withdraw_limit. showTransferDialog and SpinnerSelectListener read entry 0
     * directly, so the list needs at least one entry.
     */
    var withdrawMethods: List<String> = listOf("支付宝","USDT","Paypal")
    /**
     * Overwritten from the config's Double value by truncation, so 150.9 becomes 150.
     */
    var withdrawLimit: Int = 100

    /**
     * These views are assigned only in onCreateView, after every required view was found and MainActivity
     * was present. Reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var itemInviteCode: LinearLayout
    lateinit var itemInviteM1: LinearLayout
    lateinit var itemInviteM2: LinearLayout
    lateinit var transferBtn: TextView
    lateinit var withdrawBtn: TextView
    lateinit var createInvite: TextView
    lateinit var shareInvite1: TextView
    lateinit var shareInvite2: TextView
    /**
     * Holds the last non-empty code list. A later load that finds no codes keeps the old value.
     */
    var codes: List<InviteVo>? = null

    /**
     * bindStats reads indexes 0 to 4. The transfer branch of showTransferDialog reads stat[4]
     * outside any try, so stat must already be assigned by loadInviteInfo.
     */
    lateinit var stat: List<Int>

    /**
     * All setup happens in onCreateView, so nothing is done here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    /**
     * Non-null only between onCreateView and onDestroyView. The load methods treat its presence as
     * the sign that the view still exists.
     */
    var binding: InviteBinding? = null

    /**
     * Starts WalletTask modes 0 to 3 and returns without waiting, so their completion order
     * is not fixed.
     */
    fun startFetches() {
        // Each task gets its own new thread, and none of them is joined or cancelled.
        Thread(WalletTask(this, 0)).start()
        Thread(WalletTask(this, 1)).start()
        Thread(WalletTask(this, 2)).start()
        Thread(WalletTask(this, 3)).start()
    }

    /**
     * Returns early once the binding is cleared in onDestroyView, so late callbacks don't touch a destroyed
     * view.
     */
    fun loadInviteInfo() {
        val mainActivity = activity as MainActivity? ?: return
        val inviteBinding = binding ?: return
        try {
            // The contains checks are plain substring tests on the raw JSON text, while the values
            // are read from the nested "invite" object. If a key appears elsewhere in the text,
            // the cast below fails and the catch logs it.
            val dataConfig = mainActivity.getXbData(keyPrefix + "config")
            if (dataConfig != null && !dataConfig.isBlank() && dataConfig.contains("invite")) {
                val root = JsonUtil.fromJsonMap(dataConfig)
                if (dataConfig.contains("commission_withdraw_limit")) {
                    val inviteAny = root["invite"]
                    // The nested value is turned into JSON and parsed again to get a Map. The cast
                    // expects the number as a Double, so 100.0 becomes 100.
                    val userMap = JsonUtil.fromJsonMap(JsonUtil.gson.toJson(inviteAny))
                    withdrawLimit = (userMap["commission_withdraw_limit"] as Double).toInt()
                }
                if (dataConfig.contains("commission_withdraw_method")) {
                    val userAny = root["invite"]
                    val userMap = JsonUtil.fromJsonMap(JsonUtil.gson.toJson(userAny))
                    // Replaces the default method list entirely with the configured one.
                    withdrawMethods = JsonUtil.fromJsonList(String::class.java, JsonUtil.gson.toJson(userMap["commission_withdraw_method"]))
                }
            }
        } catch (e: Exception) {
            // A config error is only logged, so the invite data below still renders.
            e.printStackTrace()
        }
        try {
            val data = mainActivity.getXbData(keyPrefix + "invite")
            // Calling toString on a null cache entry yields "null" rather than throwing.
            // The codes' 0/1 "status" values are turned into booleans before MyInviteVo is parsed.
            val status = AppFormats.fixBooleanJson(data.toString(), "status")
            // A null result skips rendering, which leaves the previous rows and stat as they were.
            val myInviteVo = JsonUtil.gson.fromJson(status, MyInviteVo::class.java)
            if (myInviteVo != null) {
                val codes = myInviteVo.codes
                if (!codes.isNullOrEmpty()) {
                    // Old rows are removed only when new codes exist, so an empty list leaves the
                    // previous rows on screen.
                    itemInviteCode.removeAllViewsInLayout()
                    this.codes = myInviteVo.codes
                    for (vo in myInviteVo.codes!!) {
                        addCodeItem(vo)
                    }
                }
                // stat is set even when there are no codes, and bindStats fills the counters from
                // it.
                stat = myInviteVo.stat
                bindStats(inviteBinding)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun fetchInvite() {
        val url = apiUrls["invite"].toString()
        val mainActivity = activity as MainActivity?
        val fullUrl = String.format(url, mainActivity?.getUrl())
        // InviteCallback mode 1 stores the parsed data, then queues WalletTask mode 7 on the UI
        // thread.
        ApiClient.getJson(fullUrl, InviteCallback(this, 1))
    }

    /**
     * Adds one row for the given code to itemInviteCode. Inflating with attachToRoot false and
     * then calling addView gives the row its layout params from the parent. created_at is in
     * seconds and is multiplied by 1000 for Date, so 1000 seconds becomes 1000000 ms. Any failure
     * is logged and the row is skipped.
     */
    fun addCodeItem(vo: InviteVo) {
        try {
            val inflater = LayoutInflater.from(context)
            val itemView = inflater.inflate(R.layout.invite_code_item, itemInviteCode, false)
            val codeText = itemView.findViewById<TextView>(R.id.code)
            codeText.text = vo.code
            val timeText = itemView.findViewById<TextView>(R.id.time)
            val dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date((vo.created_at * 1000)))
            timeText.text = dateStr
            val copyBtn = itemView.findViewById<TextView>(R.id.btn_copy)
            // ButtonClickListener mode 6 receives this row's InviteVo.
            copyBtn.setOnClickListener(ButtonClickListener(6, this, vo))
            itemInviteCode.addView(itemView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Needs only the binding to be present, because it writes into itemInviteM1, which
     * onCreateView assigned. A missing or empty cached list leaves the current rows unchanged.
     */
    fun loadDetails() {
        val mainActivity = activity as MainActivity? ?: return
        binding ?: return
        try {
            val details = JsonUtil.fromJsonList(Details::class.java, mainActivity.getXbData(keyPrefix + "detail"))
            if (!details.isNullOrEmpty()) {
                itemInviteM1.removeAllViewsInLayout()
                for (d in details) {
                    addDetailItem(d)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The amount goes through AppFormats.formatPrice. created_at is scaled from seconds to
     * milliseconds, as for the invite codes.
     */
    fun addDetailItem(d: Details) {
        try {
            val inflater = LayoutInflater.from(context)
            val itemView = inflater.inflate(R.layout.invite_info_item, itemInviteM1, false)
            val amtText = itemView.findViewById<TextView>(R.id.in_amt)
            amtText.text = AppFormats.formatPrice(d.get_amount)
            val tradeText = itemView.findViewById<TextView>(R.id.code)
            tradeText.text = d.trade_no
            val createdText = itemView.findViewById<TextView>(R.id.time)
            val createdStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(d.created_at * 1000))
            createdText.text = createdStr
            itemInviteM1.addView(itemView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same clear-then-append rule as loadDetails, but for the cached order list and
     * the itemInviteM2 container.
     */
    fun loadOrders() {
        val mainActivity = activity as MainActivity? ?: return
        binding ?: return
        try {
            val orders = JsonUtil.fromJsonList(OrderInfo::class.java, mainActivity.getXbData(keyPrefix + "order"))
            if (!orders.isNullOrEmpty()) {
                itemInviteM2.removeAllViewsInLayout()
                for (or in orders) {
                    addOrderItem(or)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addOrderItem(or: OrderInfo) {
        try {
            // Maps server status codes to display labels. A status that is not listed maps to
            // null.
            val statusName = mapOf("PAY_WAIT" to "待确认", "PAY_DOING" to "审核中", "PAY_DONE" to "已完成", "PAY_CANCEL" to "已取消")
            val inflater = LayoutInflater.from(context)
            val itemView = inflater.inflate(R.layout.invite_wd_item, itemInviteM2, false)
            val orderNo = itemView.findViewById<TextView>(R.id.wd_id)
            orderNo.text = or.orderNo
            val status = itemView.findViewById<TextView>(R.id.wd_status)
            status.text = statusName[or.status]
            val btnOrder = itemView.findViewById<TextView>(R.id.btn_order)
            // The action button is hidden by default. Only PAY_WAIT orders show it, wired to
            // ButtonClickListener mode 5 with this order.
            btnOrder.visibility = View.GONE
            if ("PAY_WAIT".equals(or.status)) {
                btnOrder.visibility = View.VISIBLE
                btnOrder.setOnClickListener(ButtonClickListener(5, this, or))
            }
            val allAmount = itemView.findViewById<TextView>(R.id.wd_all)
            allAmount.text = or.payLimit
            val paidAmount = itemView.findViewById<TextView>(R.id.wd_amt)
            paidAmount.text = or.payNum
            val method = itemView.findViewById<TextView>(R.id.wd_method)
            method.text = or.method
            val account = itemView.findViewById<TextView>(R.id.wd_account)
            account.text = or.account
            val createdTime = itemView.findViewById<TextView>(R.id.wd_time)
            // Unlike created_at, ctime and etime are used as milliseconds without scaling. When
            // etime is null, wd_etime keeps its text from the layout.
            val ctimeStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(or.ctime))
            createdTime.text = ctimeStr
            if (or.etime != null) {
                val etimeText = itemView.findViewById<TextView>(R.id.wd_etime)
                val etimeStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(or.etime!!.toLong()))
                etimeText.text = etimeStr
            }
            itemInviteM2.addView(itemView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Indexes map as follows: 0 is registeredCount, 1 is totalCommission, 2 is pendingCommission,
     * 3 is commissionRate (with "%" added) and 4 is commission. Ints are passed to formatPrice as
     * Doubles, so 1250 becomes formatPrice(1250.0). If stat has fewer than five entries, the
     * labels not yet reached keep their old text and the exception is logged.
     */
    fun bindStats(inviteBinding: InviteBinding) {
        try {
            inviteBinding.registeredCount.text = "已注册用户数：" + stat[0] + "人"
            inviteBinding.totalCommission.text = "累计获得佣金：" + AppFormats.formatPrice(stat[1].toInt().toDouble()) + "元"
            inviteBinding.pendingCommission.text = "确认中的佣金：" + AppFormats.formatPrice(stat[2].toInt().toDouble()) + "元"
            inviteBinding.commissionRate.text = stat[3].toString() + "%"
            inviteBinding.commission.text = "佣金：￥" + AppFormats.formatPrice(stat[4].toInt().toDouble()) + "元"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The balance comes from the cached "info" entry, not from the invite data. The label
        // changes only when balance is present, and the value must be a Double.
        try {
            val mainActivity = activity as MainActivity?
            val infoStr = mainActivity?.getXbData("info")
            val userdata = Gson().fromJson<Map<*, *>>(infoStr, StringObjectMapType().type)
            if (userdata["balance"] != null) {
                inviteBinding.balanceText.text = "余额：￥" + AppFormats.formatPrice((userdata["balance"] as Double)) + "元"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestSave() {
        val saveUrl = apiUrls["save"].toString()
        val mainActivity = activity as MainActivity?
        val fullUrl = String.format(saveUrl, mainActivity?.getUrl())
        // WalletCallback mode 3 handles this result.
        ApiClient.getJson(fullUrl, WalletCallback(this, 3))
    }

    /**
     * A type of "transfer" shows the transfer section. Any other value shows the withdrawal
     * section with its method spinner. The chosen method is held in a Ref.ObjectRef that
     * SpinnerSelectListener writes and WithdrawClickListener reads, so clicking Next sees the
     * latest choice. Entry 0 of withdrawMethods is preset so there is a value before any spinner
     * event.
     */
    fun showTransferDialog(type: String) {
        val mainActivity = activity as MainActivity? ?: return
        val builder = MaterialAlertDialogBuilder(mainActivity)
        val isTransfer = type.equals("transfer")
        val dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.layout_mytranfer, null)
        builder.setView(dialogView)
        val dialog = builder.create()

        dialog.show()
        // The window background is made transparent so that only the layout's own background
        // shows.
        dialog.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // DismissListener mode 1 runs on every dismissal, whether from cancel, an outside touch or
        // the Cancel button.
        dialog.setOnDismissListener(DismissListener(1))

        val tNum = dialogView.findViewById<TextView>(R.id.t_num)
        val tAmount = dialogView.findViewById<EditText>(R.id.t_amount)
        val spinnerMethod = dialogView.findViewById<Spinner>(R.id.t_method)
        val tAccount = dialogView.findViewById<EditText>(R.id.t_account)
        val t_layout = dialogView.findViewById<LinearLayout>(R.id.t_layout)
        val t_wd_layout = dialogView.findViewById<LinearLayout>(R.id.t_wd_layout)
        val selection = Ref.ObjectRef<String>()
        selection.element = withdrawMethods.get(0)

        if (isTransfer) {
            t_layout.visibility = View.VISIBLE
            t_wd_layout.visibility = View.GONE
            // Integer division, so 12345 shows as 123.
            tNum.text = (stat[4].toInt() / 100).toString()
        } else {
            t_layout.visibility = View.GONE
            t_wd_layout.visibility = View.VISIBLE
            val adapter2 = ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, withdrawMethods)
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerMethod.adapter = adapter2
            spinnerMethod.onItemSelectedListener = SpinnerSelectListener(selection, this)
            // The spinner starts on entry 0, which matches the preset selection.
            spinnerMethod.setSelection(0, false)
        }

        dialogView.findViewById<Button>(R.id.cancelButton).setOnClickListener(DialogDismissListener(dialog, 1))
        // The parameter map starts with only "type". WithdrawClickListener gets it along with the
        // amount and account fields, the selection and the dialog view.
        val transferParam = linkedMapOf<String, Any>(Pair("type", type))
        dialogView.findViewById<Button>(R.id.nextButton).setOnClickListener(WithdrawClickListener(isTransfer, tAmount, mainActivity, transferParam, tAccount, selection, this, dialogView))
    }

    // Binds the layout's child views; throws naming the first required view that is missing
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.invite, group, false)
        // missingId is moved to the next id before each lookup, so when a lookup returns null,
        // control falls out of the chain to the throw with that id.
        var missingId = R.id.i_balance
        ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view1 ->
            missingId = R.id.create_invite
            ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view2 ->
                missingId = R.id.i_layout
                ViewBindings.findChildViewById<LinearLayout>(view, missingId)?.let { layout ->
                    missingId = R.id.i_layout1
                    ViewBindings.findChildViewById<LinearLayout>(view, missingId)?.let { layout1 ->
                        missingId = R.id.i_layout2
                        ViewBindings.findChildViewById<LinearLayout>(view, missingId)?.let { layout2 ->
                            missingId = R.id.backButton
                            ViewBindings.findChildViewById<ImageView>(view, missingId)?.let { view3 ->
                                missingId = R.id.share_invite_2
                                ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view4 ->
                                    missingId = R.id.share_invite_1
                                    ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view5 ->
                                        missingId = R.id.i_user_num
                                        ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view6 ->
                                            missingId = R.id.i_total_commission
                                            ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view7 ->
                                                missingId = R.id.i_pending_commission
                                                ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view8 ->
                                                    missingId = R.id.i_rate
                                                    ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view9 ->
                                                        missingId = R.id.i_commission
                                                        ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view10 ->
                                                            missingId = R.id.i_wd_trans
                                                            ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view11 ->
                                                                missingId = R.id.i_wd_title
                                                                // i_wd_title must exist, but it is not kept in
                                                                // InviteBinding.
                                                                if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                                                                    missingId = R.id.i_wd_withdraw
                                                                    ViewBindings.findChildViewById<TextView>(view, missingId)?.let { view12 ->
                                                                        val root = view as CoordinatorLayout
                                                                        this.binding = InviteBinding(
                                                                            root,
                                                                            view1,
                                                                            view2,
                                                                            layout,
                                                                            layout1,
                                                                            layout2,
                                                                            view3,
                                                                            view4,
                                                                            view5,
                                                                            view6,
                                                                            view7,
                                                                            view8,
                                                                            view9,
                                                                            view10,
                                                                            view11,
                                                                            view12
                                                                        )
                                                                        // If the activity is null, the lateinit fields stay
                                                                        // unset and no listeners, fetches or loads run. The
                                                                        // root view is still returned.
                                                                        val mainActivity = activity as MainActivity?
                                                                        mainActivity?.let { mainAct ->
                                                                            val inviteBinding = this.binding
                                                                            if (inviteBinding != null) {
                                                                                mainAct.setupBackButton(inviteBinding.backButton)
                                                                                itemInviteCode = inviteBinding.itemInviteCode
                                                                                itemInviteM1 = inviteBinding.itemInviteM1
                                                                                itemInviteM2 = inviteBinding.itemInviteM2
                                                                                transferBtn = inviteBinding.transferBtn
                                                                                withdrawBtn = inviteBinding.withdrawBtn
                                                                                createInvite = inviteBinding.createInvite
                                                                                shareInvite2 = inviteBinding.shareInvite2
                                                                                shareInvite1 = inviteBinding.shareInvite1
                                                                                shareInvite2.setOnClickListener(WalletClickListener(this, 1))
                                                                                shareInvite1.setOnClickListener(WalletClickListener(this, 2))
                                                                                createInvite.setOnClickListener(WalletClickListener(this, 3))
                                                                                transferBtn.setOnClickListener(WalletClickListener(this, 4))
                                                                                withdrawBtn.setOnClickListener(WalletClickListener(this, 0))
                                                                                // The load calls show whatever is cached at this
                                                                                // moment; they do not wait for the fetches just
                                                                                // started.
                                                                                startFetches()
                                                                                loadInviteInfo()
                                                                                loadDetails()
                                                                                loadOrders()
                                                                            }
                                                                        }
                                                                        return root
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a lookup returned null. getResourceName turns the id into its name
        // for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes the load methods return early for late callbacks. The
        // lateinit view fields still point to the old views.
        binding = null
    }

    /**
     * Re-renders the invite data from the cache when the fragment is shown again. Details and
     * orders are not reloaded here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            loadInviteInfo()
        }
    }

}
