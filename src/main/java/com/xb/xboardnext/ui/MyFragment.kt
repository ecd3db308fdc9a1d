/*
 * Builds a profile panel: a menu list of six entries that each open another fragment, plus labels
 * and an avatar that show guest, member, VIP or expired state. onCreateView checks the layout,
 * fills a ListBinding, wires the list and button listeners, and starts a countdown timer.
 * updateProfileView rebuilds the labels from three strings kept by MainActivity ("info",
 * "userInfo", "level"). fetchUserInfo, checkVersion and fetchNotices send requests whose callback
 * objects receive this fragment. The back-press callback is registered in onAttach, enabled only
 * between onResume and onPause, and removed with the view.
 */
package com.xb.xboardnext.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.about.AboutFragment
import app.ui.ClickDispatcher
import app.ui.MainActivityTask
import app.ui.NavigationClickListener
import app.ui.callbacks.MultiCallback
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.MyListVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import app.compat2.RenderOptions
import app.binding.ListBinding
import app.invite.InviteFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.notice.NoticeListFragment
import app.orders.OrderListFragment
import app.settings.HomeSettingsFragment
import app.xboard.ui.AppCountDownTimer
import app.xboard.ui.FragmentUiAction
import app.xboard.ui.ItemClickListener
import app.xboard.ui.MenuAdapter
import app.xboard.ui.ResponseCallback
import app.xboard.ui.StringObjectMapType
import app.xboard.ui.StringStringMapType
import app.util.ApiEndpoints
import app.util.AppFormats
import wallet.WalletFragment
import kotlin.concurrent.thread

class MyFragment : Fragment(2131492929) {

    /**
     * updateProfileView reads views only through null-safe calls, so if it runs after
     * onDestroyView clears this, it changes no views.
     */
    private var binding: ListBinding? = null

    /**
     * Read by onHiddenChanged: when true, each reshow calls refreshData(false), which redraws the
     * profile but starts no background work.
     */
    var loading: Boolean = false
    var refreshing: Boolean = false
    override fun onDestroyView() {
        super.onDestroyView()
        // Removal happens when the view is destroyed, earlier than the removal tied to the
        // fragment lifecycle that addCallback(this, …) gives.
        backCallback.remove()
        binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val dispatcher = requireActivity().onBackPressedDispatcher

        // The fragment is the lifecycle owner. onResume and onPause toggle isEnabled, so the
        // callback handles back presses only while the fragment is resumed.
        dispatcher.addCallback(this, backCallback)
    }

    private lateinit var listView: ListView
    lateinit var adapter: MenuAdapter

    /**
     * The list order is the order shown in the menu. Each entry creates its target fragment
     * instance when the view is built.
     */
    lateinit var options: ArrayList<MyListVo>

    /**
     * Created and started only in onCreateView, and only when the host is a MainActivity. It uses
     * the 10000 ms timeout and 1000 ms interval declared below.
     */
    var timer: AppCountDownTimer? = null

    private var retryCount: Int = 0
    private var paused: Boolean = false
    /**
     * The initializer runs at construction, so the callback already exists when onAttach registers
     * it.
     */
    val backCallback: OnBackPressedCallback = BackPressCallback(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(2131492929, container, false)

        // Each lookup throws NullPointerException naming the missing id, so a layout without any
        // of these views fails when it is inflated rather than later.
        val go = ViewBindings.findChildViewById<View>(view, 2131296388) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296388))
        val calendar2 = ViewBindings.findChildViewById<View>(view, 2131296655) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296655))
        val icon2 = ViewBindings.findChildViewById<View>(view, 2131296662) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296662))
        // Must exist in the layout even though it is not bound
        ViewBindings.findChildViewById<View>(view, 2131296663) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296663))
        val list = ViewBindings.findChildViewById<View>(view, 2131296684) as ListView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296684))
        val llForm = view as CoordinatorLayout
        val title2 = ViewBindings.findChildViewById<View>(view, 2131297086) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297086))
        val title3 = ViewBindings.findChildViewById<View>(view, 2131297090) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297090))
        // Must exist in the layout even though it is not bound
        ViewBindings.findChildViewById<View>(view, 2131297091) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297091))
        val text_5 = ViewBindings.findChildViewById<View>(view, 2131297093) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297093))
        val text_6 = ViewBindings.findChildViewById<View>(view, 2131297094) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297094))
        val text_7 = ViewBindings.findChildViewById<View>(view, 2131297095) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297095))

        // Arguments are positional; reordering them changes which view each ListBinding property,
        // such as actionButton or primaryIcon, refers to.
        this.binding = ListBinding(
            llForm,
            go,
            calendar2,
            icon2,
            list,
            title2,
            title3,
            text_5,
            text_6,
            text_7,
        )
        // Without a MainActivity host, the root is still returned, but no adapter, listeners or
        // timer are set up.
        val requireActivity = (activity as MainActivity?)
        if (requireActivity != null) {
            val b = binding
            if (b != null) {
                val icon3 = b.secondaryIcon

                listView = b.list
                // The first five entries pass true as the flag and the last, AboutFragment, passes
                // false.
                options = arrayListOf(
                    MyListVo(2131230958, 2131886241, true, NoticeListFragment()),
                    MyListVo(2131230964, 2131886242, true, OrderListFragment()),
                    MyListVo(2131230924, 2131886238, true, WalletFragment()),
                    MyListVo(
                        2131230941,
                        2131886240,
                        true,
                        MyKefu()
                    ),
                    MyListVo(2131230940, 2131886239, true, InviteFragment()),
                    MyListVo(
                        2131230902,
                        2131886237,
                        false,
                        AboutFragment()
                    )
                )


                adapter = MenuAdapter(requireActivity, 2131492960, options, 2)

                listView.setAdapter(adapter)

                // The listener gets both the fragment and the activity; both are passed here and
                // to the icon listeners below.
                listView.setOnItemClickListener(ItemClickListener(this, requireActivity, 1))

                icon3.setOnClickListener(
                    ClickDispatcher(requireActivity, HomeSettingsFragment(), this, 3)
                )


                val sign = b.actionButton


                sign.setOnClickListener(NavigationClickListener(requireActivity, 1))

                val icon2 = b.primaryIcon
                icon2.setOnClickListener(NavigationClickListener(requireActivity, 2))

                // The countdown begins only once the list and all listeners are in place.
                timer = AppCountDownTimer(this, timeout, interval, 1)
                timer?.apply { start() }
                return llForm
            }
        }

        return llForm

    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {

            val requireActivity = (activity as MainActivity?)
            if (requireActivity != null) {
                // Each reshow posts MainActivityTask to the UI thread, whether or not loading is
                // set.
                requireActivity.runOnUiThread(MainActivityTask(requireActivity, 4))
            }

            if (loading) {
                this.refreshData(false)
            }

        }

    }

    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = true

    }

    override fun onStart() {
        super.onStart()

    }

    override fun onPause() {
        super.onPause()
        backCallback.isEnabled = false

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    val player = MediaPlayer()

    private var enabled: Boolean = true

    /**
     * The profile redraw is always posted to the UI thread when a MainActivity is present. The two
     * background actions start only if the user is logged in and goLoading is true; for example,
     * refreshData(false) only redraws.
     */
    fun refreshData(goLoading: Boolean) {
        try {
            val requireContext = (activity as MainActivity?)
            requireContext?.runOnUiThread {
                this.updateProfileView()
            }

            if (requireContext != null
                && requireContext.isLogin()
                && goLoading
            ) {
                // Cleared before the threads start, so the activity's flag is already false while
                // they run.
                requireContext.loadDataFlag = false

                // Two independent threads are started, and nothing orders them relative to each
                // other or to the posted redraw.
                thread { FragmentUiAction(this, 0).invoke() }

                thread { FragmentUiAction(this, 1).invoke() }
            }

        } catch (e: Exception) {
            // Any exception here is only printed; the caller is not told the refresh failed.
            e.printStackTrace()
        }
    }

    private val timeout = 10000L
    private val interval: Long = 1000L
    val systemType = "system"
    val dialogType = "dialog"
    val cache: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * The URL template is filled with the activity's base URL. The request start time and this
     * fragment go to ResponseCallback.
     */
    fun fetchUserInfo() {

        val url = String.format(
            ApiEndpoints.userInfoUrl,
            (activity as MainActivity?)?.getUrl()
        )


        val time = Date().time

        ApiClient.getJson(url, ResponseCallback(time, this, 1))
    }

    /**
     * The refresh's first step, posted to the UI thread (MyFragmentTask 2): the panel's user info
     * is fetched again, and the automatic version check runs.
     */
    fun onVisitPosted() {
        fetchUserInfo()
        checkVersion(false)
    }

    /**
     * hasUser becomes true if "info" has an email, or "userInfo" has a non-empty name or pic.
     * Otherwise the panel falls back to the guest texts and the default avatar.
     */
    fun updateProfileView() {
        val i3 = binding
        val primaryIcon = i3?.primaryIcon
        val title2 = i3?.label
        val settings = i3?.hintText
        val about = i3?.footerText
        val my = i3?.titleText
        val logout = i3?.subtitleText
        val go = i3?.actionButton

        val info = (activity as MainActivity?)?.getXbData("info")
        val userInfoStr = (activity as MainActivity?)?.getXbData("userInfo")
        val level = (activity as MainActivity?)?.getXbData("level")
        // Set once the stored data identifies a user
        var hasUser = false
        // 刷新用户信息
        if (info != null && info.length != 0) {
            try {
                // Gson turns every JSON number in this Object map into a Double, which is why
                // balance and expired_at are cast to Double below.
                val jsonMap = Gson().fromJson<Map<String, Any?>>(info, StringObjectMapType().type)
                // The email is written to both hintText and footerText; the userInfo block below
                // may overwrite both.
                if (jsonMap["email"] != null) {
                    hasUser = true
                    settings?.setText(jsonMap["email"].toString())
                    about?.setText(jsonMap["email"].toString())
                    my?.setText((activity as MainActivity?)?.getString(R.string.my_state_user))
                }
                if (jsonMap["balance"] != null) {
                    val mainActivity = activity as MainActivity?

                    mainActivity?.balance = jsonMap["balance"] as Double
                }
                // VIP 状态判断
                val isVip = AppFormats.buildVipStatus(jsonMap)

                // With vip true, the panel shows renew and VIP. With exp false, it shows renew
                // plus either the expiry line or an expired notice. In every other case, it shows
                // buy.
                if (isVip["vip"] == true) {
                    go?.setText((activity as MainActivity?)?.getString(R.string.my_go_renew))
                    logout?.setText((activity as MainActivity?)?.getString(R.string.my_state_vip))
                } else {
                    if (isVip["exp"] == false) {
                        // expired_at is read as seconds. For example, 1.5E9 becomes 1500000000000
                        // ms, which is then compared with Date().time.
                        val expired_at = (jsonMap["expired_at"] as Double).toLong() * 1000

                        go?.setText((activity as MainActivity?)?.getString(R.string.my_go_renew))

                        if (expired_at > Date().time) {
                            val format = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())

                            // The label defaults to "会员" and is replaced by levelName when the
                            // stored "level" JSON has one. The line reads "<label>：yyyy.MM.dd
                            // HH:mm 到期".
                            var b: String = "会员"
                            val levelMap = JsonUtil.fromJsonMap(level)
                            if (levelMap != null && !levelMap.isEmpty()) {
                                if (levelMap.containsKey("levelName")) {
                                    b = levelMap["levelName"].toString()

                                }

                            }
                            logout?.setText("$b：${format.format(Date(expired_at))} 到期")
                        } else {
                            logout?.setText("会员已过期")
                        }
                    } else {
                        go?.setText((activity as MainActivity?)?.getString(R.string.my_state_buy))
                    }
                }


            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Runs after the info block, so its texts win. hintText gets the userInfo email and
        // footerText gets the name.
        if (userInfoStr != null && userInfoStr.length != 0) {
            try {
                val jsonMap2 = Gson().fromJson<Map<String, String?>>(
                    userInfoStr,
                    StringStringMapType().type
                )
                if (jsonMap2["name"] != null && jsonMap2["name"]?.length != 0) {
                    hasUser = true
                    settings?.setText(jsonMap2["email"].toString())
                    about?.setText(jsonMap2["name"].toString())
                }
                // 头像 pic
                if (jsonMap2["pic"] != null && jsonMap2["pic"]?.length != 0) {
                    hasUser = true
                    // The part after the first comma is decoded as Base64, as in
                    // "data:image/png;base64,AAAA". A value with no comma makes pics[1] throw, and
                    // that is only logged by the catch below.
                    val pics = jsonMap2["pic"].toString().split(",")
                    val hh = pics[1]

                    val aa = Base64.decode(hh, 0)

                    val photo = BitmapFactory.decodeByteArray(aa, 0, aa.size)

                    primaryIcon?.setImageBitmap(photo)
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // With a known user, the guest title is hidden and the two text rows are shown. Otherwise,
        // those rows are hidden, cleared, and the guest texts are set.
        if (hasUser) {
            title2?.setVisibility(View.GONE)
            settings?.setVisibility(View.VISIBLE)
            about?.setVisibility(View.VISIBLE)
        } else {

            primaryIcon?.setImageResource(R.drawable.my_avatar)
            title2?.setVisibility(View.VISIBLE)
            settings?.setVisibility(View.GONE)
            about?.setVisibility(View.GONE)
            settings?.setText("")
            about?.setText("")
            my?.setText((activity as MainActivity?)?.getString(R.string.my_state_guest))
            logout?.setText((activity as MainActivity?)?.getString(R.string.my_state_guest_tip))
            go?.setText((activity as MainActivity?)?.getString(R.string.my_go_login))
        }
    }

    /**
     * With isCheck false (automatic), the check is skipped when "igUpdate" is "Y" or an update
     * dialog is already showing; isCheck true bypasses both. Nothing is sent when the base URL is
     * null or empty.
     */
    fun checkVersion(isCheck: Boolean) {

        try {

            val url = (activity as MainActivity?)?.getUrl()
            if (url != null && url.length != 0) {
                var igUpdate = (activity as MainActivity?)?.getXbData("igUpdate")
                System.err.println("=======versionCheck-=====igUpdate=" + igUpdate)
                if (!isCheck) {
                    if (igUpdate == "Y") return
                    val mainActivity = activity as MainActivity?
                    if (mainActivity != null && mainActivity.updateDialogShowing) {
                        return
                    }
                }

                val sortList1 = mapOf("code" to "ctime", "value" to "desc")
                val sortList = listOf(sortList1)
                // The request asks for page 1 with 20 items, sorted by "ctime" descending; isCheck
                // is passed on to MultiCallback.
                val param = hashMapOf(
                    "page" to 1,
                    "size" to 20,
                    "sorts" to sortList
                )


                ApiClient.postJson(
                    String.format(
                        ApiEndpoints.uploadFilePageUrl,
                        (activity as MainActivity?)?.getUrl()
                    ),
                    JsonUtil.gson.toJson(param),
                    MultiCallback(this, isCheck, 1)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The request is sent only when the logged-in email and the base URL are both non-empty.
     */
    fun fetchNotices(s: String) {

        if (((activity as MainActivity?)?.loginVo?.email == null)
            || (activity as MainActivity?)?.loginVo?.email!!.isEmpty()
        ) return

        if (((activity as MainActivity?)?.getUrl() == null)
            || (activity as MainActivity?)?.getUrl()!!.isEmpty()
        ) return

        // The template is filled with the base URL, s and the email, in that order; s is also
        // passed to RenderOptions.
        val url = String.format(
            ApiEndpoints.noticeQueryUrl,
            (activity as MainActivity?)?.getUrl(),
            s,
            (activity as MainActivity?)?.loginVo?.email
        )



        ApiClient.getJson(url, RenderOptions(
            14,
            this,
            s))
    }

}
