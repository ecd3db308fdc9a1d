/*
 * Runs a support chat page. It loads history from a paged HTTP endpoint, or once from a JSON copy
 * kept in shared preferences, and draws each message into a vertical LinearLayout with a date
 * header before each day's earliest message. New messages are drawn at once under a client-made
 * sid, before the server answers. Rows are tagged with view ids so updateLogView can find and
 * restyle a message by sid or id later, or append it when absent. Shared state covers the merged
 * message list, a per-day map, a capped cache, the reply or edit target, and the current
 * download's id, URL and file name. onCreateView must run first: it assigns every lateinit view,
 * fills userParams from the login and starts the countdown timer, which hiding or destroying the
 * view cancels.
 */
package com.xb.xboardnext.ui.kefu

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import cache.LogCache
import app.certificate.LogCallback
import chat.AddViewRunnable
import chat.ApiCallback
import chat.ClickHandler
import chat.DialogCompletion
import chat.EmojiGroups
import chat.ImageClickListener
import chat.LongClickListener
import chat.NoopClick
import chat.RefreshRunnable
import chat.ReplyClickListener
import chat.ResultCallback
import chat.SendCallback
import uk.co.senab.photoview.PhotoView
import com.google.android.flexbox.FlexboxLayout
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.vo.FileVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import com.xb.xboardnext.web.MediaErrorListener
import com.xb.xboardnext.web.ModeTouchListener
import com.xb.xboardnext.web.QrCodes
import app.ui.callbacks.MultiCallback
import io.nekohasekai.sfa.utils.HTTPClient
import app.ui.ClickDispatcher
import app.ui.ButtonClickListener
import touch.ScrollTouchListener
import app.util.Base64FileWriter
import app.util.formatDate
import app.util.formatDayLabel
import util.UserFiles
import app.xboard.ui.AppCountDownTimer
import app.xboard.ui.EditorActionHandler
import app.xboard.ui.MultiActionClickListener
import widgets.ScrollRunnable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 客服页面Fragment
 */
class MyKefu : Fragment(R.layout.my_kefusu) {

    /**
     * Casts the host on every access, so it throws when the fragment is detached (activity is
     * null) or hosted by another activity; nearly every method here goes through it.
     */
    val mainActivity: MainActivity get() = activity as MainActivity

    /**
     * Shared-preferences file whose "chat_data" entry onCreateView reads once and then removes.
     */
    private val prefsName = "_chat"
    /**
     * Download indicator: startDownload sets it to 50, and the completion receiver sets it to 100
     * or 0 before hiding it.
     */
    lateinit var progressBar: ProgressBar

    /**
     * Page-load indicator: loadPage shows it and finishLoading hides it from any thread.
     */
    lateinit var progressBar2: ProgressBar

    /**
     * Built in onCreateView from my_kefu_kill; it is focusable and outside-touchable, so a tap
     * outside dismisses it.
     */
    internal lateinit var popupWindow: PopupWindow
    lateinit var popupView: View
    /**
     * Created and started in onCreateView with a 10 s span and a 1 s tick; onHiddenChanged and
     * onDestroyView cancel it.
     */
    internal lateinit var countDownTimer: AppCountDownTimer
    private val totalMillis = 10000L
    private val tickMillis = 1000L

    private var enabledFlag = false

    private lateinit  var closeIcon: ImageView

    /**
     * Sender fields merged into every request body; cid also decides which side a message is drawn
     * on and who may edit or undo it.
     */
    lateinit var userParams: HashMap<String, String>
    /**
     * Fixed target of the conversation; updateCid sends its tid as the new cid.
     */
    lateinit var serviceParams: HashMap<String, String>
    /**
     * Endpoint templates filled with String.format; the note in the init block lists what each %s
     * takes.
     */
    lateinit var apiPaths: HashMap<String, String>

    /**
     * Reply bar that replyMessage shows, with the quoted text in replayText.
     */
    lateinit  var replyLayout: LinearLayout
    private lateinit var replayText: TextView

    /**
     * 聊天事件 <br/>
     * 私有聊天-新增 [/user/queue/private/add/%s] <br/>
     * 私有聊天-编辑 [/user/queue/private/edit/%s] <br/>
     * 私有聊天-已读 [/user/queue/private/read/%s] <br/>
     * 私有聊天-撤回 [/user/queue/private/undo/%s]
     */
    val CHAT_EVENTS = listOf(
        "/user/queue/private/add/%s",
        "/user/queue/private/edit/%s",
        "/user/queue/private/read/%s",
        "/user/queue/private/undo/%s"
    )

    /**
     * Runs at construction, so the maps exist before onCreateView or any callback reads them.
     */
    init {
        // Both keys stay empty until onCreateView copies the login email into them.
        userParams = hashMapOf(
            Pair("cid", ""),
            Pair("cname", "")
        )
        serviceParams = hashMapOf(
            Pair("tid", "kefu"),
            Pair("tname", "XBoardNext")
        )
        // Each path starts with a %s that takes mainActivity.getUrl(). Paths with further %s also take
        // the message id, and for download and mediaUrl the authorization value as well.
        apiPaths = hashMapOf(
            Pair(
                "page",
                "%s/api/usconf/client/chat/log/page"
            ), // 分页查询
            Pair(
                "save",
                "%s/api/usconf/client/chat/log/save"
            ), // 保存
            Pair(
                "query",
                "%s/api/usconf/client/chat/log/query"
            ), // 查询最新
            Pair(
                "update",
                "%s/api/usconf/client/chat/log/update"
            ), // 修改
            Pair(
                "read",
                "%s/api/usconf/client/chat/log/read?id=%s"
            ), // 已读
            Pair(
                "updCid",
                "%s/api/usconf/client/chat/log/updateByCid"
            ), // 根据cid修改tid
            Pair(
                "deleteAll",
                "%s/api/usconf/client/chat/log/deleteAll"
            ), // 全部删除
            Pair(
                "delete",
                "%s/api/usconf/client/chat/log/delete?id=%s"
            ), // 撤回/删除
            Pair(
                "downchk",
                "%s/api/usconf/client/chat/log/downchk?id=%s"
            ), // 下载文件查询
            Pair(
                "download",
                "%s/api/usconf/client/chat/log/download?id=%s&Authorization=%s"
            ), // 下载文件
            Pair(
                "mediaUrl",
                "%s/api/usconf/client/chat/log/media/online?id=%s&Authorization=%s"
            ), // 在线媒体
        )
    }

    /**
     * Input-row views; all are lateinit, so touching them before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatUpload: ImageView
    lateinit var chatInput: EditText
    private lateinit var chatSend: ImageView
    lateinit var chatContent: LinearLayout
    lateinit var nestedScrollView: NestedScrollView


    //##########Emoji 相关功能##########
    lateinit var emojiLayout: LinearLayout
    /**
     * Category tabs, filled once in onCreateView, with a closing arrow tab added last.
     */
    private lateinit var emojiNav: FlexboxLayout
    /**
     * Emoji grid that renderEmojis clears and refills.
     */
    lateinit var emojiFav: FlexboxLayout

    // 聊天记录分页参数
    private val pageSize = 999
    /**
     * Page most recently requested by loadPage.
     */
    var pageNo: Int = 1
    /**
     * Merged, de-duplicated list that renderLogs rebuilds on every call: it is replaced by a new
     * list when a page is prepended and appended to otherwise.
     */
    var messages = mutableListOf<ChatLog>()
    /**
     * Maps a yyyy-MM-dd key to the earliest message seen for that day, so renderLogs can place
     * date headers; nothing here clears it, so entries carry over between renders.
     */
    private val logsByDate = LinkedHashMap<String, ChatLog>()

    /**
     * addLogView appends messages that have an id to its items and trims them to 999;
     * updateLogView overwrites the matching entries.
     */
    private val logCache = LogCache(1)
    /**
     * Id of the last enqueued download, -1 until then. The receiver ignores broadcasts for any
     * other id, so only the newest download is reported.
     */
    private var downloadId: Long = -1
    /**
     * Set by downloadFile and read by startDownload, so downloadFile must fill them first.
     */
    private var downloadUrl = ""
    private var fileName = ""

    /**
     * Formats the per-message time label; dateFormat gives the day key for logsByDate.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    // 回复消息
    var replyId = ""
    /**
     * replyId and replyMsg hold the target of the current edit or reply; editMessage and
     * replyMessage share them, so starting one replaces the other's target.
     */
    var replyMsg = ""
    var draftText = ""
    /**
     * A reply is stored as the JSON {id, msg} of the quoted message, then this separator, then the
     * new text.
     */
    val replySeparator = "#@REPLY@#"

    init {
        // Registered during construction, as registerForActivityResult must be called before the
        // fragment is created.
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultCallback(this, 1))
    }

    /**
     * The launchers are kept as fields for later launch; onCreateView uses permissionLauncher.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ResultCallback(this, 2))
    val resultLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), ResultCallback(this, 3))

    /**
     * Binds the views, asks for missing permissions, fills the emoji bar, wires listeners and the
     * popup, starts the timer, then shows cached or first-page logs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflates without attaching; the fragment manager attaches the returned root itself.
        val view = inflater.inflate(R.layout.my_kefusu, container, false)

        // 查找必需的子控件，缺失时抛出异常
        fun <T : View> bind(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id)
            )

        val chatContent = bind<LinearLayout>(R.id.chat_content)
        val chatEmoji = bind<ImageView>(R.id.chat_emoji)
        val chatInput = bind<EditText>(R.id.chat_input)
        val chatSend = bind<ImageView>(R.id.chat_send)
        val chatUpload = bind<ImageView>(R.id.chat_upload)
        // Bound only to check that the view exists, and the result is not kept; the same holds for
        // fabMenu, fabToTop and tvTitle.
        bind<TextView>(R.id.chat_center)
        val closeIcon = bind<ImageView>(R.id.closeIcon)
        val emojiFav = bind<FlexboxLayout>(R.id.emojiFav)
        val emojiLayout = bind<LinearLayout>(R.id.emojiLayout)
        val emojiNav = bind<FlexboxLayout>(R.id.emojiNav)
        bind<ImageView>(R.id.fabMenu)
        val fabBack = bind<ImageView>(R.id.fabBack)
        bind<ImageView>(R.id.fabToTop)
        val nestedScrollView = bind<NestedScrollView>(R.id.nestedScrollView)
        val progressBar = bind<ProgressBar>(R.id.progressBar)
        val progressBar2 = bind<ProgressBar>(R.id.progressBar2)
        val replayText = bind<TextView>(R.id.replayText)
        val replyLayout = bind<LinearLayout>(R.id.replyLayout)
        bind<TextView>(R.id.tvTitle)
        // The layout root must be a CoordinatorLayout, or this cast throws.
        val root = view as CoordinatorLayout

        mainActivity.setupBackButton(fabBack)
        mainActivity.refreshUi()

        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // The first missing permission triggers one launch for the whole set, and break stops
        // further launches in this call.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(mainActivity, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher.launch(permissions)
                break
            }
        }

        // 初始化页面组件
        this.progressBar = progressBar
        this.progressBar2 = progressBar2
        this.emojiLayout = emojiLayout
        this.emojiNav = emojiNav
        this.emojiFav = emojiFav

        // 用户cid/cname
        userParams["cid"] = mainActivity.loginVo?.email.toString()
        // With no login the email is null, and toString() gives the text "null", which then
        // becomes both cid and cname.
        userParams["cname"] = mainActivity.loginVo?.email.toString()

        // 初始化Emoji Nav
        var groupIndex = 0
        // Adds one tab per category of every group. For the first group, renderEmojis runs once
        // per category and clears the grid each time, so the grid ends up showing that group's
        // last non-empty category.
        for (group in EmojiGroups.groups) {
            for (category in group.keys) {
                // 分类导航
                val navView = LayoutInflater.from(mainActivity)
                    .inflate(R.layout.my_kefu_emojide, this.emojiNav, false)
                val tvnav = navView.findViewById<TextView>(R.id.tvNav)
                tvnav.text = category
                navView.setOnClickListener(
                    ClickDispatcher(
                        this,
                        group,
                        category,
                        5
                    )
                )
                this.emojiNav.addView(navView)

                // 第一组的分类直接渲染到Emoji Fav
                if (groupIndex == 0) {
                    val emojis = group[category]
                    renderEmojis(emojis)
                }
            }
            groupIndex++
        }
        // 追加 ⬅️ 按钮
        val closeView = LayoutInflater.from(mainActivity)
            .inflate(R.layout.my_kefu_emojide, this.emojiNav, false)
        val tvnav = closeView.findViewById<TextView>(R.id.tvNav)
        // The arrow tab is added after all categories, so it sits last in the tab row.
        tvnav.text = "⬅️"
        closeView.setOnClickListener(
            ClickHandler(
                this,
                5
            )
        )
        this.emojiNav.addView(closeView)

        this.chatUpload = chatUpload
        this.chatInput = chatInput
        this.chatSend = chatSend
        this.chatContent = chatContent
        this.nestedScrollView = nestedScrollView
        this.replyLayout = replyLayout
        this.replayText = replayText
        this.closeIcon = closeIcon


        // 按钮点击监听器
        chatEmoji.setOnClickListener(ClickHandler(this, 0))
        chatUpload.setOnClickListener(ClickHandler(this, 1))// 上传文件

// 滚动监听器
        nestedScrollView.setOnTouchListener(ScrollTouchListener(1, this)) // touch事件

// 输入框监听器（发送）
        chatInput.setOnEditorActionListener(EditorActionHandler(1, this))// 输入框SEND事件监听
        chatInput.setOnClickListener(ClickHandler(this, 2))// 输入框点击事件监听
        chatSend.setOnClickListener(ClickHandler(this, 3))// 发送消息
        nestedScrollView.setOnScrollChangeListener(ResultCallback<Unit>(this, 0))  // 滚动事件

// 初始化弹窗
        popupView = LayoutInflater.from(mainActivity).inflate(R.layout.my_kefu_kill, null)
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // A background is set so that setOutsideTouchable can dismiss the popup on outside taps.
        popupWindow.setBackgroundDrawable(resources.getDrawable(android.R.color.transparent, null))
        popupWindow.setOutsideTouchable(true)

// 启动定时任务
        closeIcon.setOnClickListener(ClickHandler(this, 4))
        // Started on every view creation; onDestroyView cancels it, so each view has one running
        // timer.
        countDownTimer = AppCountDownTimer(this,
            totalMillis,
            tickMillis,
            2)
        countDownTimer.start()

// 读取缓存（读取后清除）
        val preferences = mainActivity.getSharedPres(prefsName)
        val datas = preferences?.getString("chat_data", "[]")
        val preferences2 = mainActivity.getSharedPres(prefsName)
        preferences2?.let {
            it.edit().apply {
                remove("chat_data")
                apply()
            }
        }
        val chatLogs = JsonUtil.fromJsonList(ChatLog::class.java, datas)

        // An empty cache fetches page 1 from the server; otherwise the cached logs render without
        // a request.
        if (chatLogs.isEmpty()) {
            loadPage(1, false)
        } else {
            renderLogs(chatLogs, false)
        }

        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, which happens below O or when no download was started; the catch absorbs
            // it.
            mainActivity.unregisterReceiver(downloadCompleteReceiver)
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The poll stops with the page it draws into.
        countDownTimer.cancel()
    }

    /**
     * Cancelling first keeps a single timer running once the page is shown again; hiding also
     * closes the emoji panel.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        countDownTimer.cancel()
        if (!hidden) {
            countDownTimer.start()
        } else {
            emojiLayout.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    // 加载结束（可在任意线程调用）
    fun finishLoading() {
        // Posting to the main looper lets network callbacks call this from a worker thread.
        Handler(Looper.getMainLooper()).post { progressBar2.visibility = View.GONE }
    }

    // 查询最新消息（最近一分钟）
    fun queryLatest() {
        // No request is made while no email is logged in.
        val email = mainActivity.loginVo?.email
        if (!email.isNullOrEmpty()) {
            val params = HashMap<String, Any>()
            params.putAll(userParams)
            params.putAll(serviceParams)
            // Asks for messages from the last minute: with a clock of 120000 ms, the body carries
            // ctime 60000.
            params["ctime"] = Date().time - 60000
            val queryUrl = apiPaths["query"]?.format(mainActivity.getUrl()).toString()
            // The body holds cid, cname, tid, tname and ctime; the response goes to ApiCallback
            // with 1.
            ApiClient.postJson(queryUrl, JsonUtil.gson.toJson(params), ApiCallback(this, 1))
        }
    }

    // 加载页面数据
    fun loadPage(page: Int, navScroll: Boolean) {
        progressBar2.visibility = View.VISIBLE
        pageNo = page
        val params = mutableMapOf<String, Any>()
        params.putAll(userParams)
        params.putAll(serviceParams)
        // The body is {page, size: 999, vo: {cid, cname, tid, tname}, sorts: [{code: ctime, value:
        // desc}]}, so each page comes newest first.
        val paramsQuery = hashMapOf(
            Pair("page", pageNo),
            Pair("size", pageSize),
            Pair("vo", params),
            Pair("sorts", listOf(mapOf(Pair("code", "ctime"), Pair("value", "desc")))))

        val queryChatLog = apiPaths["page"]?.format(mainActivity.getUrl()).toString()
        // navScroll is passed on inside MultiCallback along with this fragment.
        ApiClient.postJson(
            queryChatLog,
            JsonUtil.gson.toJson(paramsQuery),
            MultiCallback(this, navScroll, 3))
    }



    // 渲染聊天记录
    fun renderLogs(messages: List<ChatLog>, navScroll: Boolean) {
        // 存储聊天记录（结构：聊天记录列表（LIST））
        if (navScroll) {
            // navScroll true puts the new batch before the kept list, so an older page lands on
            // top; false appends it.
            val temps = mutableListOf<ChatLog>()
            temps.addAll(messages)
            temps.addAll(this.messages)
            this.messages = temps
        } else {
            this.messages.addAll(messages)
        }

        // 时间节点（结构：时间（日期部分）→当天最早的聊天记录）
        val chatLogVos = mutableListOf<ChatLog>()
        val foundMessages = mutableMapOf<String, String>()
        // One pass builds the day map and a de-duplicated list. Two messages of one day at 09:00
        // and 08:00 leave the 08:00 one in logsByDate. Only entries with a non-empty id not seen
        // earlier enter chatLogVos, so entries with only a sid are dropped from it.
        for (message in this.messages) {
            // 得到时间（日期部分）
            val ctime = dateFormat.format(message.ctime)
            // 得到存储的 时间节点
            val tempMessage = logsByDate[ctime]
            tempMessage?.let {
                when {
                    // 时间节点->当前消息
                    (it.ctime > message.ctime) -> logsByDate[ctime] = message

                    // 保留原时间节点
                    else -> logsByDate[ctime] = it
                }
            } ?: run {
                // 无时间节点->插入当前消息
                logsByDate[ctime] = message
            }
            // 判断消息id是否存在
            if (!message.id.isNullOrEmpty() && !foundMessages.containsKey(message.id)) {
                chatLogVos.add(message)
            }
            // 存放消息id
            if (message.id.orEmpty().isNotEmpty()) {
                // Records the id, or the sid for entries without an id, as seen.
                foundMessages[message.id.orEmpty()] = "1"
            } else if (message.sid.orEmpty().isNotEmpty()) {
                foundMessages[message.sid.orEmpty()] = "1"
            }
        }
        // 重新赋值
        this.messages.clear()
        // The Gson round trip yields new ChatLog objects, so later changes to this list do not
        // touch the caller's objects.
        this.messages = JsonUtil.fromJsonList(ChatLog::class.java,
            JsonUtil.gson.toJson(chatLogVos))

        // Clears the rows without requesting a layout pass; refreshChat runs afterwards on the UI
        // thread.
        chatContent.removeAllViewsInLayout()

        this.messages.forEach { it1 ->
            // 当天第一条消息前插入日期
            val tempMessage = logsByDate[dateFormat.format(it1.ctime)]
            // A header goes before a message only when, by id, it is that day's earliest message.
            if (tempMessage != null && tempMessage.id == it1.id) {
                this.addTimeView(Date(it1.ctime).formatDayLabel(), null)
            }
            var current = it1
            // messages here is the parameter, the incoming batch, not the property. current ends
            // as the last batch entry matching it by id or by non-empty sid, so a newer copy in
            // the batch is drawn instead of the kept one: kept id 7 "a" with batch id 7 "b" draws
            // "b".
            messages.forEach { it2 ->
                if ((
                        current.sid.orEmpty().isNotEmpty()
                            && it2.sid.orEmpty().isNotEmpty()
                            && current.sid == it2.sid
                    ) || current.id == it2.id
                ) {
                    current = it2
                } else if (it2.id.orEmpty().isEmpty()
                    && it2.sid.orEmpty().isNotEmpty() && !foundMessages.containsKey(it2.sid)
                ) {
                    current = it2
                } else if (it2.id.orEmpty().isNotEmpty()
                    && it2.sid.orEmpty().isEmpty() && !foundMessages.containsKey(it2.id)
                ) {
                    current = it2
                }

                if (it1.id.orEmpty().isNotEmpty()) {
                    foundMessages[it1.id.orEmpty()] = "1"
                } else if (it1.sid.orEmpty().isNotEmpty()) {
                    foundMessages[it1.sid.orEmpty()] = "1"
                }

            }
            // 插入消息
            this.addLogView(current, null)
        }

        // Only the temporary maps are cleared; logsByDate stays.
        foundMessages.clear()
        chatLogVos.clear()
        refreshChat()

        scrollToBottom(this, navScroll)//滚动到底部
    }

    // 刷新聊天界面
    public fun refreshChat() {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        mainActivity.runOnUiThread(RefreshRunnable(this, 0))
    }

    // 滚动到底部处理
    fun scrollToBottom(kefu : MyKefu, navScroll: Boolean) {
        // The scroll is posted on the scroll view with a 300 ms delay instead of running now;
        // navScroll is handed to ScrollRunnable.
        kefu.nestedScrollView.postDelayed(
            ScrollRunnable(navScroll, kefu, 1),
            300
        )
    }

    /**
     * 加载聊天元素
     *
     * @param log        聊天记录
     * @param nextChatLog 下一条消息（有id时插入到顶部）
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    fun addLogView(log: ChatLog, nextChatLog: ChatLog?) {
        // 添加缓存（最多保留999条）
        if (!log.id.isNullOrEmpty()) {
            // Only messages with an id are cached, and the oldest go first: at 1000 items the
            // first one is removed.
            val items = logCache.items
            items.add(log)
            while (items.size > 999) {
                items.removeAt(0)
            }
        }

        val rootView: View
        // 是否为其他用户发送的消息
        val leftFlag = log.cid != userParams["cid"]
        if (leftFlag) {
            rootView = LayoutInflater.from(mainActivity)
                .inflate(R.layout.my_kefu_jiss, chatContent, false)
        } else { // 自己发送的消息
            rootView = LayoutInflater.from(mainActivity)
                .inflate(R.layout.my_kefus4, chatContent, false)
        }
        // updateLogView finds this row again by viewId, or by abs(sid.hashCode()) when the sid
        // differs from the id.
        rootView.id = log.viewId

        val detailText = rootView.findViewById<TextView>(R.id.detail_text)
        val detailVideo = rootView.findViewById<VideoView>(R.id.detail_video)
        val detailImage = rootView.findViewById<ImageView>(R.id.detail_image)
        val detailFilezise = rootView.findViewById<TextView>(R.id.detail_filezise)

        //判断是否为文件消息
        if (!log.file?.downFlag.isNullOrEmpty()) {
            val isAudio = log.file?.type?.contains("audio") == true
            val isVideo = log.file?.type?.contains("video") == true
            if (log.file?.downFlag != "N" && !isAudio && !isVideo) {
                // 普通文件：显示文件图标
                detailImage.setImageResource(R.drawable.my_kefu_0dub)
                detailImage.visibility = View.VISIBLE
                detailImage.setOnClickListener(ImageClickListener(this, log, 2))
                detailFilezise.text = log.file.fileSize
                detailFilezise.visibility = View.VISIBLE
            } else {
                detailText.visibility = View.GONE
                detailImage.visibility = View.GONE
                // File names get the send time as yyyyMMddHHmmss plus an underscore as a prefix,
                // so same-named files from different messages stay apart.
                val prefix = Date(log.ctime).formatDate("yyyyMMddHHmmss") + "_"
                if (isAudio) {
                    // 导出音频
                    detailText.visibility = View.VISIBLE
                    detailText.text = "[点击播放]"
                    if (!log.msg.isNullOrEmpty()) {
                        // The audio payload is written to a file, and the row itself only shows a
                        // play label.
                        Base64FileWriter.writeBase64File(mainActivity, log.msg, prefix + fileNameOf(log.file.name))
                    }
                } else if (isVideo) {
                    if (!log.msg.isNullOrEmpty()) {
                        detailVideo.visibility = View.VISIBLE
                        // 导出视频并截取首帧作为封面
                        val videoName = prefix + fileNameOf(log.file.name)
                        var videoBitmap: Bitmap? = null
                        if (videoName != "null") {
                            val cachedFile = File(mainActivity.cacheDir, videoName)
                            val videoFile: File? = if (cachedFile.exists()) cachedFile
                            else Base64FileWriter.writeBase64File(mainActivity, log.msg, videoName)
                            if (videoFile != null && videoFile.exists()) {
                                detailVideo.setOnTouchListener(ModeTouchListener(0))
                                detailVideo.setOnErrorListener(MediaErrorListener())
                                detailVideo.stopPlayback()
                                val videoPath = videoFile.absolutePath
                                // getFrameAtTime takes microseconds, so 1 asks for the sync frame
                                // nearest the start. Any failure leaves the bitmap null, and the
                                // VideoView stays visible without a cover.
                                videoBitmap = try {
                                    MediaMetadataRetriever().use { retriever ->
                                        retriever.setDataSource(videoPath)
                                        val frame = retriever.getFrameAtTime(
                                            1L,
                                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                                        )
                                        retriever.release()
                                        frame
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }
                            }
                        }

                        // With a cover frame, the VideoView is swapped for the thumbnail, and the
                        // click handler gets the prefix, the log and the frame.
                        if (videoBitmap != null) {
                            detailVideo.visibility = View.GONE
                            detailImage.visibility = View.VISIBLE
                            detailImage.setImageBitmap(videoBitmap)
                            detailImage.setOnClickListener(MultiActionClickListener(
                                this,
                                prefix,
                                log,
                                videoBitmap,
                                1
                            ))
                        }
                    } else {
                        // A video without a payload shows the generic file icon instead.
                        detailImage.setOnClickListener(ImageClickListener(this, log, 1))
                        detailVideo.visibility = View.GONE
                        detailImage.visibility = View.VISIBLE
                        detailImage.setImageResource(R.drawable.my_kefu_0dub)
                    }
                } else {
                    // Base64图片
                    detailVideo.visibility = View.GONE
                    detailImage.visibility = View.VISIBLE
                    // msg is read as a data URL, and its second comma-separated part is decoded,
                    // so data:image/png;base64,<payload> yields the payload; a msg without a comma
                    // throws IndexOutOfBoundsException here.
                    val bytes = Base64.decode(log.msg.split(",")[1], Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    detailImage.setImageBitmap(bitmap)
                    detailImage.setOnClickListener(ButtonClickListener(3, this, bitmap))
                }
                // The size is shown for audio, video and inline images as well.
                detailFilezise.text = log.file.fileSize
                detailFilezise.visibility = View.VISIBLE
            }
        } else {
            if (!log.msg.isNullOrEmpty()) {
                // 设置消息文本
                setMessageText(detailText, log.msg)
            } else {
                // An empty text means a retracted message. Our own row reads "you retracted", plus
                // an edit link when QrCodes.pendingCache holds its text under "MSG_" + id; the
                // other side's row shows a fixed line.
                if (!leftFlag) {
                    var bText = ""
                    val replyMsg = QrCodes.pendingCache["MSG_" + log.id] as String?
                    if (!replyMsg.isNullOrEmpty()) {
                        detailText.setOnClickListener (ReplyClickListener(
                            this,
                            replyMsg,
                            2
                        ))
                        bText = " - <a>[点击编辑]</a>"
                    }
                    detailText.text = HtmlCompat.fromHtml(
                        String.format(
                            "你撤回了消息%s",
                            bText
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    detailText.text = "猜猜看, 我撤回了什么"
                }
            }
        }

        // The edit mark and the send status apply only to rows with text or file data.
        if (!log.msg.isNullOrEmpty() || !log.fileMsg.isNullOrEmpty()) {
            if ("Y" == log.edit) {// 编辑标志
                detailFilezise.text = getString(R.string.kefu_edited)
                detailFilezise.visibility = View.VISIBLE
            }
            if (!leftFlag) { // 自己发送的消息显示发送状态
                val detailResend = rootView.findViewById<ImageView>(R.id.detail_resend)
                detailResend.clearAnimation()
                // W with status1 S spins (sendMessage sets both before its request); W alone shows
                // a tappable resend icon; R and S each get their own icon.
                if ("W" == log.status) {
                    if ("S" == log.status1) { // 等待ack
                        detailResend.setImageResource(R.drawable.my_kefud9d)
                        detailResend.startAnimation(mainActivity.rotateAnimation)
                    } else {
                        detailResend.setImageResource(R.drawable.my_kefusyh)
                        detailResend.setOnClickListener(ImageClickListener(this, log, 3))
                    }
                } else if ("R" == log.status) {
                    detailResend.setImageResource(R.drawable.my_kefutt7)
                } else if ("S" == log.status) {
                    detailResend.setImageResource(R.drawable.my_kefugg8)
                }
            }
        }

        val detailTime = rootView.findViewById<TextView>(R.id.detail_time)
        detailTime.text = timeFormat.format(Date(log.ctime))

        bindLongClickMenu(log, rootView)// 绑定长按菜单

        // 添加元素
        if (nextChatLog != null && !nextChatLog.id.orEmpty().isEmpty()) {
            rootView.visibility = View.INVISIBLE
            chatContent.addView(rootView, 0)
        } else {
            chatContent.addView(rootView)
        }
    }

    /**
     * 更新已显示的聊天元素，未找到时新增
     *
     * @param log 聊天记录
     */
    fun updateLogView(log: ChatLog) {
        // A row keyed by sid is looked up only when the sid is set and differs from the id, which
        // covers a row first drawn under its sid.
        val sidView: View? = if (!log.sid.isNullOrEmpty() && log.id != log.sid) {
            chatContent.findViewById(Math.abs(log.sid.hashCode()))
        } else {
            null
        }
        // Without a matching view, the log is drawn as a new row and scrolled to, and the rest of
        // the method is skipped.
        val view: View = sidView ?: chatContent.findViewById(log.viewId) ?: run {
            addLogView(log, null)
            scrollToBottom(this, false)
            return
        }

        // 更新缓存
        try {
            // index follows the copy, which has the same order and length as the live list, so it
            // addresses the same entry.
            var index = 0
            // Iterates a copy so the cache list can be written while looping. Every entry matching
            // by id or by a set sid is replaced, and any exception is ignored.
            for (item in logCache.items.toList()) {
                if (item.id == log.id || (!log.sid.isNullOrEmpty() && item.sid == log.sid)) {
                    logCache.items[index] = log
                }
                index++
            }
        } catch (ignored: Exception) {
        }

        // Re-tags the row with the log's current viewId so later lookups by viewId find it.
        view.id = log.viewId
        val isOwner = log.cid == userParams["cid"]
        val detailText = view.findViewById<TextView>(R.id.detail_text)
        val detailVideo = view.findViewById<VideoView>(R.id.detail_video)
        val detailImage = view.findViewById<ImageView>(R.id.detail_image)
        val detailFilezise = view.findViewById<TextView>(R.id.detail_filezise)

        // Only text rows are redrawn; file rows keep their content and only get the edit mark and
        // status below.
        if (log.file?.downFlag.isNullOrEmpty()) {
            if (!log.msg.isNullOrEmpty()) {
                setMessageText(detailText, log.msg)
            } else if (isOwner) {
                var bText = ""
                val undoMsg = QrCodes.pendingCache["MSG_" + log.id] as String?
                if (!undoMsg.isNullOrEmpty()) {
                    detailText.setOnClickListener(ReplyClickListener(this, undoMsg, 0))
                    bText = " - <a>[点击编辑]</a>"
                }
                detailText.text = HtmlCompat.fromHtml(String.format("你撤回了消息%s", bText), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                detailText.text = "猜猜看, 我撤回了什么"
            }
            // Shows the text and hides the media views, since a text row holds no media.
            detailText.visibility = View.VISIBLE
            detailVideo.visibility = View.GONE
            detailImage.visibility = View.GONE
        }

        if (!log.msg.isNullOrEmpty() || !log.fileMsg.isNullOrEmpty()) {
            if ("Y" == log.edit) {// 编辑标志
                detailFilezise.text = getString(R.string.kefu_edited)
                detailFilezise.visibility = View.VISIBLE
            }
            if (isOwner) {
                val detailResend = view.findViewById<ImageView>(R.id.detail_resend)
                detailResend.clearAnimation()
                if ("W" == log.status) {
                    if ("S" == log.status1) { // 等待ack
                        detailResend.setImageResource(R.drawable.my_kefud9d)
                        detailResend.startAnimation(mainActivity.rotateAnimation)
                    } else {
                        detailResend.setImageResource(R.drawable.my_kefusyh)
                        detailResend.setOnClickListener(ImageClickListener(this, log, 0))
                    }
                } else if ("R" == log.status) {
                    detailResend.setImageResource(R.drawable.my_kefutt7)
                } else if ("S" == log.status) {
                    detailResend.setImageResource(R.drawable.my_kefugg8)
                }
            }
        }
        // Rebinds the long-press menu so its options follow the new state, such as the undo
        // window.
        view.invalidate()
        bindLongClickMenu(log, view)
    }

    /**
     * 设置文本（回复提示）
     */
    fun setMessageText(detailText: TextView, msg: String) {
        // A reply renders as a grey quote of the quoted message's msg, followed by the new text:
        // {"id":"5","msg":"hi"}#@REPLY@#ok gives the quote "回复：hi" and then "ok". Text after a
        // second separator is not shown.
        var nativeMsg = msg
        if (nativeMsg.contains(replySeparator)) {
            val segs = nativeMsg.split(replySeparator)
            val tempMsg =
                "<p style=\"font-size: 12px; background-color: #eeeeee; padding: 10px; color: #aaaaaa;\">&nbsp;回复：" +
                        JsonUtil.gson.fromJson(segs[0], ChatLog::class.java).msg +
                        "&nbsp;</p>"
            nativeMsg = tempMsg + segs[1]
        }
        detailText.setText(HtmlCompat.fromHtml(nativeMsg, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
    }

    // 绑定消息长按菜单
    fun bindLongClickMenu(log: ChatLog, rootView: View) {
        // Undo is offered to the sender for 60 s: with ctime 100000 it holds while the clock is
        // below 160000.
        val isOwner = log.cid == userParams["cid"]
        val isLt60S = log.ctime + 60 * 1000 >  Date().time
        val undoEnabled = isOwner && isLt60S
        // 判断消息是你发的还是其他用户发的
        val longClickItems = linkedMapOf(
            Pair("copy", false),
            Pair("edit", isOwner),
            Pair("reply", true),
            Pair("undo", undoEnabled),
            Pair("del", true),
        )

        // File rows lose edit and text rows gain copy; a row with neither, such as a retracted
        // one, gets no menu from this call.
        if (!log.fileMsg.isNullOrEmpty()) {
            longClickItems["edit"] = false
        } else if (!log.msg.isNullOrEmpty()) {
            longClickItems["copy"] = true
        } else {
            return
        }
        rootView.setOnLongClickListener(null)
        // The linked map keeps insertion order: copy, edit, reply, undo, del.
        rootView.setOnLongClickListener(LongClickListener(log, this, longClickItems))
    }
    /**
     * Works in two phases that share replyId and replyMsg: submit false loads a message into the
     * input, and submit true sends the input as that message's new text.
     */
    fun editMessage(log: ChatLog?, submit: Boolean) {
        // 提交编辑
        if (submit) {
            // trim with it <= ' ' drops spaces and control characters at both ends.
            val strs = chatInput.text.toString().trim { it <= ' ' }
            if (strs.isBlank()) {
                mainActivity.showToask("消息为空")
                return
            }
            val id = replyId
            val vs = hashMapOf(
                Pair("id", id),
                Pair("msg", strs)
            )
            // A reply keeps its quote: replyMsg Q#@REPLY@#old with input "new" sends
            // Q#@REPLY@#new.
            if (replyMsg.contains(replySeparator)) {
                vs["msg"] =
                    replyMsg.split(replySeparator)[0] + replySeparator + strs
            }
            val queryChatLog = apiPaths["update"]?.format(mainActivity.getUrl()).toString()
            // PUT body {id, msg}; the response goes to ApiCallback with 0.
            ApiClient.putJson(
                queryChatLog,
                JsonUtil.gson.toJson(vs),
                ApiCallback(this, 0))
            return
        }

        // 进入编辑
        val selectedMessage: ChatLog = log!!
        if (!selectedMessage.id.isNullOrEmpty()) {
            replyId = selectedMessage.id
            replyMsg = selectedMessage.msg

            // Only the text after the separator goes into the input, so the quote itself is not
            // edited.
            if (replyMsg.contains(replySeparator)) {
                val segs = replyMsg.split(replySeparator)
                chatInput.setText(segs[1])
            } else {
                chatInput.setText(selectedMessage.msg)
            }
            chatInput.setSelection(chatInput.text.length)
        }
    }



    /**
     * 回复消息或文件
     *
     * @param log 聊天信息
     * @param send true 发送回复，false 进入回复
     */
    fun replyMessage(log: ChatLog, send: Boolean) {
        // 进入回复方法
        if (!send) {
            // Entering reply mode quotes the file name when there is one; when the target is
            // itself a reply, only its own text after the separator is quoted.
            val selectedMessage = log
            if (!selectedMessage.id.isNullOrEmpty()) {
                replyId = selectedMessage.id
                // 优先检查文件信息，如果有文件名
                replyMsg = if (!selectedMessage.file?.name.isNullOrEmpty()) selectedMessage.file?.name.toString() else selectedMessage.msg
                if (replyMsg.contains(replySeparator)) {
                    val segs = replyMsg.split(replySeparator)
                    replyMsg = segs[1]
                }
                replayText.text = "回复：$replyMsg"
                replyLayout.visibility = View.VISIBLE
            }
            return
        }
        // 编辑完成，并发送消息
        val strs = chatInput.text.toString().trim { it <= ' ' }
        // Sending requires non-blank input.
        if (strs.isBlank()) {
            mainActivity.showToask("消息为空或未编辑")
            return
        }
        var tempReplyMsg = replyMsg
        if (tempReplyMsg.contains(replySeparator)) {
            val segs = tempReplyMsg.split(replySeparator)
            tempReplyMsg = segs[1]
        }
        val id = replyId
        // The quote carries the target's id and text: replying to id 5 "hi" with "ok" sends
        // {"id":"5","msg":"hi"}#@REPLY@#ok through sendMessage.
        val params = mapOf(Pair("id", id),
            Pair("msg", tempReplyMsg))
        val jsonParams = JsonUtil.gson.toJson(params)
        sendMessage("$jsonParams$replySeparator$strs", null)
    }

    // 发送消息（可附带文件信息）
    fun sendMessage(msg: String, fileVo: FileVo?) {

        // 隐藏表情
        emojiLayout.visibility = View.GONE

        // A non-blank msg argument wins over the input. The input is cleared either way, and a
        // blank result sends nothing.
        var strs = chatInput.text.toString().trim { it <= ' ' }
        if (!msg.isBlank()) {
            strs = msg
        }
        chatInput.setText("")
        if (strs.isBlank()) { // 消息为空
            return
        }

        // The body holds cid, cname, tid, tname and msg, plus fileMsg as nested JSON text when a
        // file is attached.
        val params = HashMap<String, Any>()
        params.putAll(userParams)
        params.putAll(serviceParams)

        // 文件信息
        fileVo?.let {
            params["fileMsg"] = JsonUtil.gson.toJson(fileVo)
        }
        params["msg"] = strs
        val gson = JsonUtil.gson
        // The temporary log is made by serializing the body and parsing it back as a ChatLog.
        val chatLogTemp = gson.fromJson(gson.toJson(params), ChatLog::class.java)

        // 前端生成sid，用于渲染及缓存
        val sid: Long = Date().time
        // The send time serves as both ctime and sid and tags the row until the server answers;
        // two sends in the same millisecond share a sid.
        chatLogTemp.ctime = sid
        chatLogTemp.status = "W"// 等待发送
        chatLogTemp.status1 = "S"
        chatLogTemp.sid = sid.toString()
        // The row is drawn on the UI thread before the request. The body carries no sid, so
        // SendCallback receives it together with the temporary log.
        mainActivity.runOnUiThread(AddViewRunnable(this, chatLogTemp, 0)) // 插入聊天元素
        val queryChatLog = apiPaths["save"]?.format(mainActivity.getUrl()).toString()

        ApiClient.postJson(queryChatLog, gson.toJson(params), SendCallback(this, chatLogTemp, sid))

    }

    /**
     * 插入时间（按天分类）
     *
     * @param time 时间
     */
    fun addTimeView(time: String, nextViewId: Int?) {
        // The header's view id is the label's hashCode, so an existing header with the same label
        // is removed first and each label appears once.
        val tempViewId = time.hashCode()
        val existView = chatContent.findViewById<View>(tempViewId)
        existView?.also { chatContent.removeView(it) }

        val rootView = LayoutInflater.from(mainActivity)
            .inflate(R.layout.my_kefus3, chatContent, false)
        val kefuTime = rootView.findViewById<TextView>(R.id.detail_time)
        kefuTime.text = time
        rootView.id = tempViewId

        // With nextViewId, the header goes right before that view; when the view is missing, the
        // header goes at the end.
        nextViewId?.also {
            val nextView = chatContent.findViewById<View>(it)
            nextView?.also {
                val index = chatContent.indexOfChild(nextView)
                if (index != -1) {
                    chatContent.addView(rootView, index)
                    return
                }
            }
        }
        chatContent.addView(rootView)
    }


    /**
     * 下载或打开文件
     *
     * @param msg chatLog对象
     */
    fun downloadFile(msg: ChatLog) {
        val api = apiPaths
        // Registers the completion receiver on every call on O and above. Unregistering happens in
        // onDestroy().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.registerReceiver(
                mainActivity,
                downloadCompleteReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED)
        }

        try {
            // Only the last path segment is kept, so the file stays inside downloadDir.
            fileName = fileNameOf(msg.file.name)
            val downloadDir = UserFiles.getUserDir(mainActivity, mainActivity.loginVo?.email.toString())
            val destinationFile = File(downloadDir, fileName)
            // A file already on disk is opened through the FileProvider instead of being
            // downloaded again; the authority must match the provider declared as packageName +
            // ".fileprovider".
            if (destinationFile.exists()) {
                System.err.println("==========文件已经下载：" + destinationFile.absolutePath)
                try {
                    // A file:// address may not leave the app (Android 7+): the viewer gets a content one.
                    val uri = FileProvider.getUriForFile(mainActivity, mainActivity.packageName + ".fileprovider", destinationFile)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(uri)
                    // setDataAndType replaces the data set on the line before and adds the MIME
                    // type.
                    intent.setDataAndType(uri, msg.file.type)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            // The check request blocks the calling thread. Only the exact body "true" starts a
            // download; any other answer does nothing.
            val downCheckUrl = String.format(api["downchk"].toString(), mainActivity.getUrl(), msg.id)
            val b = HTTPClient().use { it.getString(downCheckUrl) }
            Log.i("MyKefuFragment", "downchk===$b")
            if ("true" == b) {
                downloadUrl =
                    String.format(api["download"].toString(), mainActivity.getUrl(), msg.id, ApiClient.authToken)
                // Takes the path after "Download": ".../Download/u1" gives "/u1". A path without
                // "Download" throws here and ends in the failure toast.
                val downloadPath = downloadDir.absolutePath.split("Download")[1]
                val mimeType = msg.file.type
                startDownload(downloadPath, mimeType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mainActivity, "下载文件失败：" + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    // 接收下载完成的广播

    private val downloadCompleteReceiver =
        object : BroadcastReceiver() {
            // Every completion broadcast arrives here, but only the one for downloadId is handled.
            override fun onReceive(context: Context, intent: Intent) {
                val id =
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (id == downloadId) {
                    val downloadManager =
                        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val query = DownloadManager.Query()
                    query.setFilterById(id)
                    val cursor = downloadManager.query(query)
                    if (cursor.moveToFirst()) {
                        // Failure resets the bar to 0 and success sets it to 100, and both hide
                        // it; a running download only shows a toast.
                        when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            DownloadManager.STATUS_FAILED -> {
                                progressBar.progress = 0
                                Toast.makeText(context, "文件下载失败", Toast.LENGTH_SHORT).show()
                                progressBar.visibility = View.GONE
                            }

                            DownloadManager.STATUS_RUNNING -> Toast.makeText(context,
                                "文件下载中",
                                Toast.LENGTH_SHORT).show()

                            DownloadManager.STATUS_SUCCESSFUL -> {
                                progressBar.progress = 100
                                Toast.makeText(context, "文件下载完成", Toast.LENGTH_SHORT).show()
                                progressBar.visibility = View.GONE
                            }
                        }
                    }
                    // The cursor is closed even when it holds no row.
                    cursor.close()
                }
            }
        }

    /**
     * 全屏预览图片或视频
     *
     * @param bitmap 图片
     * @param file   视频文件，为空时预览图片
     */
    fun showPreview(bitmap: Bitmap?, file: File?) {
        // A full-screen translucent dialog over a dark, semi-transparent background.
        val dialog = Dialog(mainActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC000000")))
        }
        // A null file previews the bitmap, and a tap on the photo dismisses the dialog.
        if (file == null) {
            dialog.setContentView(R.layout.kefu_image_preview)
            val photoView = dialog.findViewById<PhotoView>(R.id.photo_view)
            photoView.setImageBitmap(bitmap)
            // PhotoView takes the taps itself and reports them here.
            photoView.setOnViewTapListener { _, _, _ -> dialog.dismiss() }
        } else {
            dialog.setContentView(R.layout.kefu_video_preview)
            // The video starts at once with standard controls; DialogCompletion gets the end of
            // playback, and taps on the video go to NoopClick.
            val videoView = dialog.findViewById<VideoView>(R.id.video_view)
            videoView.setVideoURI(Uri.fromFile(file))
            val controller = MediaController(mainActivity)
            controller.setAnchorView(videoView)
            videoView.setMediaController(controller)
            videoView.start()
            videoView.setOnCompletionListener(DialogCompletion(dialog))
            videoView.setOnClickListener(NoopClick())
        }
        // Touching outside the content cancels the dialog.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    // 取文件名的最后一段，不含目录部分
    private fun fileNameOf(name: String?): String {
        // Keeps the text after the last / or \, so "a/b\c.txt" gives "c.txt". "." and ".." become
        // "_" and "__", so no name points at the current or parent directory. A null name gives
        // "null".
        val base = name.toString().substringAfterLast('/').substringAfterLast('\\')
        return if (base == "." || base == "..") base.replace('.', '_') else base
    }

    /**
     * Any error while building or queuing the request ends in a toast and leaves downloadId
     * unchanged.
     */
    private fun startDownload(path: String, mimeType: String) {
        try {
            val downloadManager = mainActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val request = DownloadManager.Request(Uri.parse(downloadUrl))
            request.setTitle(fileName)
            request.setDescription("正在下载 $fileName")
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            // From Q on, the file goes to the app's own external Download folder, and before Q to
            // the public one; both use path/fileName below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setDestinationInExternalFilesDir(
                    requireContext(),
                    Environment.DIRECTORY_DOWNLOADS,
                    path + File.separator + fileName
                )
            } else {
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    path + File.separator + fileName
                )
            }

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            request.setMimeType(mimeType)

            // The id is kept so the receiver can match the completion broadcast.
            downloadId = downloadManager.enqueue(request)

            // 50 only marks that the download was queued; actual progress is not tracked.
            progressBar.progress = 50
            Toast.makeText(mainActivity, "开始下载文件：" + fileName, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(mainActivity, "下载失败", Toast.LENGTH_SHORT).show()
        }
    }

    // 将当前会话转移：以cid作为tid更新
    fun updateCid() {
        // Swaps the roles: with cid c1 the body is {tid: c1, cid: kefu}, where kefu is the service
        // tid. A blank cid sends nothing, but the "null" text from a missing login passes the
        // check.
        emojiLayout.visibility = View.GONE
        val cid = userParams["cid"]
        if (cid != null && !cid.isBlank()) {
            val params = hashMapOf(
                Pair("tid", userParams["cid"].toString()),
                Pair("cid", serviceParams["tid"].toString())
            )
            val updateUrl = apiPaths["updCid"]?.format(mainActivity.getUrl()).toString()
            ApiClient.putJson(updateUrl, JsonUtil.gson.toJson(params), LogCallback(10))
        }
    }

    /**
     * 加载Emoji列表
     * @param emojiList
     */
    fun renderEmojis(emojiList: List<String>?) {
        // A null or empty list leaves the current grid as it is.
        if (emojiList == null || emojiList.isEmpty()) {
            return
        }
        emojiFav.removeAllViewsInLayout()
        for (emoji in emojiList) {
            val view = LayoutInflater.from(mainActivity)
                .inflate(R.layout.my_kefu_emojide, emojiFav, false)
            val tvItem = view.findViewById<TextView>(R.id.tvNav)
            // Each emoji is parsed as HTML, so entity codes show as characters.
            tvItem.text = HtmlCompat.fromHtml(emoji, HtmlCompat.FROM_HTML_MODE_LEGACY)
            view.setOnClickListener(
                ReplyClickListener(
                    this,
                    emoji,
                    1
                )
            )
            emojiFav.addView(view)
        }
        // 占位padding处理（补齐为9的倍数）
        val emojiCount = 9 - (emojiList.size % 9)
        if (emojiCount < 9) {
            for (i in 0..< emojiCount) {
                val view = LayoutInflater.from(mainActivity)
                    .inflate(R.layout.my_kefu_emojide2, emojiFav, false)
                emojiFav.addView(view)
            }
        }
    }

}
