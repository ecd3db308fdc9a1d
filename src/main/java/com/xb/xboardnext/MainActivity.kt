/*
 * Hosts the app's main screen: four tab fragments behind a bottom navigation bar with a sliding
 * indicator, a timed splash dialog at launch, and a login check that either renews the session in
 * the background or leaves for LoginActivity. It imports a subscription into a single Libbox
 * profile, rewriting its rule sets and DNS servers before saving, then starts and stops the
 * background service through serviceConnection and shows its alerts. Notifications built here
 * reopen this activity, and onNewIntent turns their payload back into a tab and sub-page. Tab
 * state lives in selectedIndex and four parallel lists, which onCreate must fill before selectTab
 * runs; the service state is published through statusState.
 */
package com.xb.xboardnext

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.xb.xboardnext.ui.LoginActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.NoticVo
import com.xb.xboardnext.web.JsonUtil
import app.binding.WebContentBinding
import app.ui.ActivityRequestCoroutine
import app.ui.ActivityResultListener
import app.ui.AnimatorLogListener
import app.ui.TabClickListener
import app.ui.NavigationClickListener
import app.ui.ServiceStartCoroutine
import app.ui.UiThreadAction
import app.ui.WidthAnimatorUpdateListener
import app.xboard.ui.FullScreenDialog
import app.xboard.ui.HomeFragment
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.bg.ServiceConnection
import io.nekohasekai.sfa.bg.ServiceNotification
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import io.nekohasekai.sfa.ktx.hasPermission
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import io.nekohasekai.sfa.utils.CommandClient
import io.nekohasekai.sfa.utils.HTTPClient
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.checkout.PlanFragment

/**
 * Implements ServiceConnection.Callback, so service status changes and alerts from
 * serviceConnection arrive in onServiceStatusChanged and onServiceAlert.
 */
class MainActivity : AbstractActivity<WebContentBinding>(),
    ServiceConnection.Callback {


    /**
     * Bottom navigation container, taken from binding.header; refreshUi hides it while any back
     * stack entry is open.
     */
    lateinit var floatingNav: LinearLayout
    /**
     * Sliding tab marker whose translationX animateIndicator moves between the four quarter-width
     * slots.
     */
    lateinit var indicator: TextView
    /**
     * Disconnected in stopService and reconnected in reconnectService; it delivers service
     * callbacks to this activity.
     */
    val serviceConnection = ServiceConnection(this, this)

    lateinit var binding: WebContentBinding

    /**
     * Ensures that checkLoginState opens LoginActivity at most once per activity instance.
     */
    var loginLaunched: Boolean = false
    lateinit var progressBar: ProgressBar

    // Set while the update dialog is shown, so the automatic version check does not open a second.
    var updateDialogShowing: Boolean = false

    /**
     * Profile saved by the last import; startService falls back to its id when Settings holds no
     * selection.
     */
    var selectedProfile: Profile? = null

    companion object {
        const val DEFAULT = 0
    }

    /**
     * Only read by setClashMode, which calls connect on it when it is not null.
     */
    var commandClient: CommandClient? = null


    /**
     * fragments, fragmentTags, items, icons and texts are parallel lists indexed by tab position 0
     * to 3; selectTab and onNewIntent assume that order, with MyFragment at index 3.
     */
    lateinit var fragments: List<Fragment>
    lateinit var fragmentTags: List<String>
    lateinit var items: List<LinearLayout>
    lateinit var icons: List<ImageView>
    lateinit var texts: List<TextView>
    /**
     * Tab shown before the current selectTab call; selectTab hides this tab when another is
     * chosen.
     */
    var selectedIndex: Int = 0


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        binding = WebContentBinding.inflate(layoutInflater)
        initWebView(binding.webView)
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        enableEdgeToEdge()

        loginLaunched = false
        progressBar = binding.progress

        // Gives ApiClient a static reference to this activity; each onCreate overwrites it.
        com.xb.xboardnext.web.ApiClient.Companion.activity = this

        // Stops any service and connection left running before the UI is built.
        stopService()
        // Full-screen splash dialog that cannot be closed by an outside touch; the alpha animator
        // below dismisses it after 4000 ms.
        val dialog = FullScreenDialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnDismissListener { }
        dialog.show()

        val tv1 = dialog.findViewById<LinearLayout>(R.id.one)
        val tv2 = dialog.findViewById<LinearLayout>(R.id.root)
        tv1.visibility = View.VISIBLE
        var rootShown = false
        val tv = dialog.findViewById<LinearLayout>(R.id.two_first)
        val alpha = ValueAnimator.ofFloat(0f, 1f)
        val tv3 = dialog.findViewById<LinearLayout>(R.id.two)
        val alpha_right = ValueAnimator.ofFloat(0f, 1f)
        val tv4 = dialog.findViewById<LinearLayout>(R.id.two_second)
        // For 4000 ms, fades layout "two" in while "two_first" and "two_second" fade out, running
        // alongside the alpha animator.
        alpha_right.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            tv3.alpha = value
            tv.alpha = 1f - value
            tv4.alpha = 1f - value
        }
        alpha_right.duration = 4000
        alpha_right.start()
        // Raises all three splash layouts together; the root layout stays as it is until the value
        // reaches 1.
        alpha.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            tv.alpha = value
            tv3.alpha = value
            tv4.alpha = value
            // rootShown makes the root layout jump to full opacity once, on the first frame where
            // the animated value is 1.
            if (!rootShown && value >= 1f) {
                rootShown = true
                tv2.alpha = value
            }
        }
        alpha.duration = 4000
        alpha.start()

        // At the end the three splash layouts are removed from layout; checkLoginState may already
        // have called finish() to open LoginActivity, so the dismiss is skipped for a finishing
        // activity.
        alpha.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                tv4.visibility = View.GONE
                tv3.visibility = View.GONE
                tv.visibility = View.GONE
                if (!isFinishing) {
                    dialog.dismiss()
                }
            }
        })

        // Calling runOnUiThread from another thread posts selectTab(0) to the main looper, which
        // runs it only after onCreate returns, when the fragment and view lists below have been
        // assigned.
        val runnable = Runnable { runOnUiThread { selectTab(0) } }
        val thread = Thread(runnable)
        thread.start()

        fragments = listOf(
            HomeFragment(),
            PlanFragment(),
            SearchFragment(),
            MyFragment()
        )
        fragmentTags = listOf(
            "FFNAV_HomeFragment",
            "FFNAV_MyPlan",
            "FFNAV_SearchFragment",
            "FFNAV_MyFragment"
        )
        // Each fragment is added to R.id.framelayout under its tag and then hidden, so all four
        // stay attached and selectTab only toggles visibility; the commits run asynchronously.
        for ((i, f) in fragments.withIndex()) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.framelayout, f, fragmentTags[i])
            transaction.commit()
            val hideTransaction = supportFragmentManager.beginTransaction()
            hideTransaction.hide(f)
            hideTransaction.commit()
        }
        items = listOf(
            findViewById<LinearLayout>(R.id.content1),
            findViewById<LinearLayout>(R.id.content2),
            findViewById<LinearLayout>(R.id.content3),
            findViewById<LinearLayout>(R.id.content4)
        )

        icons = listOf(
            findViewById<ImageView>(R.id.icon_bottom_nav1),
            findViewById<ImageView>(R.id.icon_bottom_nav2),
            findViewById<ImageView>(R.id.icon_bottom_nav3),
            findViewById<ImageView>(R.id.icon_bottom_nav4)
        )

        texts = listOf(
            findViewById<TextView>(R.id.bottom_nav_text1),
            findViewById<TextView>(R.id.bottom_nav_text2),
            findViewById<TextView>(R.id.bottom_nav_text3),
            findViewById<TextView>(R.id.bottom_nav_text4)
        )
        // Each tab item gets its own listener carrying its index 0 to 3.
        for ((i, o) in items.withIndex()) {
            o.setOnClickListener(TabClickListener(this, i))
        }


        floatingNav = binding.header
        indicator = binding.title
        // Startup loading: the rules assets, the level list and the panel addresses.
        Thread { UiThreadAction(this, 1).invoke() }.start()
        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        System.err.println("=========================11111 = " + formatter.format(Date()))
        // Posted the same way as selectTab(0), so the login check runs after onCreate and may
        // finish this activity.
        val uithread = Runnable { runOnUiThread { checkLoginState() } }
        val th = Thread(uithread)
        th.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the service whenever this activity is destroyed.
        stopService()
    }

    override fun onNewIntent(intent: Intent) {
        // Expects a NoticVo JSON payload, as written by showNotification; intents without "data",
        // or whose text lacks "fragmentIdx", are ignored.
        val data = intent.getStringExtra("data")
        if (data != null) {
            try {
                if (data.contains("fragmentIdx")) {
                    val vo: NoticVo = JsonUtil.fromJson(
                        NoticVo::class.java,
                        data
                    )
                    try {
                        System.err.println("======supportFragmentManager.backStackEntryCount=" + supportFragmentManager.backStackEntryCount)
                        // Clears every back stack entry, so the requested sub-page opens on top of
                        // the tab layer rather than an older page.
                        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack(
                            null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    } catch (e: Exception) {
                    }

                    val idx = vo.fragmentIdx
                    selectTab(idx)
                    // The cast succeeds only for index 3, the MyFragment slot; any other index
                    // throws after the tab has already switched, and the outer catch prints it.
                    val fragment = fragments[idx] as MyFragment
                    val myvo = fragment.options[vo.openIdx]
                    // Tag "FF_" plus the option name; for an option named "Orders" the fragment is
                    // shown under "FF_Orders".
                    val flag = "FF_" + myvo.name
                    (fragment.activity as MainActivity?)?.showFragment(
                        myvo.frame,
                        fragment,
                        flag
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onNewIntent(intent)
    }

    override fun onServiceAlert(
        type: Alert,
        message: String?
    ) {
        // Every alert first marks the service as stopped.
        statusState.value = Status.Stopped

        when (type) {
            Alert.RequestLocationPermission -> {
                // Without fine location permission it explains and then requests that permission;
                // with it granted, on Android Q or later it goes on to ask for background
                // location.
                if (!hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    val msg: Spanned =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(
                                getString(R.string.location_permission_message),
                                Html.FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            Html.fromHtml(getString(R.string.location_permission_message))
                        }
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(R.string.location_permission_title)
                    builder.setMessage(msg)
                    builder.setPositiveButton(R.string.ok) { _, _ ->
                        fineLocationLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    builder.setNegativeButton(R.string.cancel, null)
                    builder.setCancelable(false)
                    builder.show()
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showLocationDialog()
                    }
                }
                // The location case shows its own dialog, so it returns before the generic dialog
                // below is built.
                return
            }

            else -> {}
        }

        // Generic error dialog with only an OK button; alert types not listed below show it with
        // no title or message.
        val builder = MaterialAlertDialogBuilder(this)
        builder.setPositiveButton(
            R.string.ok,
            null
        )
        when (type) {
            Alert.StartCommandServer -> {
                builder.setMessage(getString(R.string.service_error_message_command))
            }

            Alert.CreateService -> {
                builder.setTitle(R.string.service_create_error)
                builder.setMessage(R.string.service_error_message)
            }

            Alert.StartService -> {
                builder.setMessage(getString(R.string.service_error_message_start))
            }

            Alert.RequestVPNPermission -> {
                builder.setTitle(getString(R.string.service_vpn_permission_denied_title))
                builder.setMessage(message)
            }

            Alert.RequestNotificationPermission -> {
                builder.setTitle(getString(R.string.service_notification_permission_denied_title))
                builder.setMessage(message)
            }

            Alert.RequestLocationPermissionAlt -> {
                builder.setTitle(getString(R.string.service_location_permission_denied_title))
                builder.setMessage(message)
            }

            else -> {}
        }
        // Shown for every alert type except RequestLocationPermission.
        builder.show()
    }

    fun refreshUi() {
        runOnUiThread {
            // The bottom bar is shown only when no sub-page is on the back stack; it runs on the
            // UI thread, so it may be called from any thread.
            floatingNav.visibility =
                if (supportFragmentManager.backStackEntryCount > 0) View.GONE else View.VISIBLE
        }
    }

    /** 关闭当前二级页面并回到首页标签 */
    fun resetPage() {
        supportFragmentManager.popBackStack()
        selectTab(0)
    }

    fun fetchSubscription(
        sourceURL: String
    ) {
        // The profile is named from R.string.title_profile; the import runs on the IO dispatcher,
        // off the main thread.
        val profileName = getString(R.string.title_profile)
        this.lifecycleScope.launch(Dispatchers.IO) {
            importProfile(profileName, sourceURL)
        }
    }

    /** 导入订阅：读取缓存或从来源下载配置，替换已有配置并选中新配置 */
    private suspend fun importProfile(
        name: String,
        sourceURL: String
    ) {
        // Builds the new profile first, so a failed import still has an object to select; its
        // config path is configs/<fileID>.json under filesDir.
        val typedProfile = TypedProfile()
        var profile = Profile(name = name, typed = typedProfile)
        val profiles = ProfileManager.list().toMutableList()
        profile.userOrder = ProfileManager.nextOrder()
        val fileID = ProfileManager.nextFileID()
        val configDirectory = File(filesDir, "configs")
        configDirectory.mkdirs()
        val configFile = File(configDirectory, "$fileID.json")
        typedProfile.path = configFile.path
        try {
            // Content cached in preferences "0" under "home_sub_content" takes priority; while the
            // cache is non-blank, sourceURL is not read at all.
            val preferences = getSharedPres("0")
            var content = preferences?.getString("home_sub_content", "")
            val startTime = Date().time
            if (content.isNullOrBlank()) {
                content = when {
                    sourceURL.startsWith("content://") -> {
                        val inputStream =
                            contentResolver.openInputStream(Uri.parse(sourceURL)) as InputStream
                        inputStream.use { it.bufferedReader().readText() }
                    }

                    sourceURL.startsWith("file://") -> File(Uri.parse(sourceURL).path!!).readText()

                    sourceURL.startsWith("http://") || sourceURL.startsWith("https://") ->
                        HTTPClient().use { it.getString(sourceURL) }

                    else -> error("unsupported source: $sourceURL")
                }
            }
            System.err.println("##############content == " + (Date().time - startTime) + " \n 订阅= " + content)
            // If Libbox rejects the config by throwing, the catch below runs before any existing
            // profile is deleted.
            Libbox.checkConfig(content)
            // Only after validation are all existing profiles deleted, so a single imported
            // profile remains.
            if (profiles.isNotEmpty()) {
                for (item in profiles) {
                    ProfileManager.delete(item)
                }
            }
            // The downloaded content is cached, so later imports reuse it without network access.
            if (preferences != null) {
                val editor = preferences.edit()
                editor.putString("home_sub_content", content)
                editor.apply()
            }
            // The file on disk holds the rewritten config, while the cache keeps the unmodified
            // content.
            configFile.writeText(rewriteConfig(content))
            ProfileManager.create(profile)
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the last profile still listed is selected (one the import already
            // deleted is not). If there is none, the new, unsaved profile is selected.
            ProfileManager.list().lastOrNull()?.let {
                profile = it
            }
        }
        // Reached on success and failure alike: the progress bar is hidden and the chosen profile
        // id is stored in Settings.
        runOnUiThread { progressBar.visibility = View.GONE }
        selectedProfile = profile
        Settings.selectedProfile = profile.id
    }


    fun handleRoute(
        routeKey: String
    ) {
        // Only "/plan" (tab 1) and "showMsg" (tab 3) are handled; other keys do nothing.
        if (routeKey == "/plan") {
            // Posting to the main looper lets this route be handled from any thread, as "showMsg"
            // is too: the page's bridge calls it from its own thread.
            Handler(Looper.getMainLooper()).post { selectTab(1) }
        }
        if (routeKey == "showMsg") {
            Handler(Looper.getMainLooper()).post { selectTab(3) }
            // Marks "showMsg" in openFrag right away, while the tab switch runs later on the main
            // looper.
            openFrag[routeKey] = true
        }
    }

    override fun showFragment(
        frame: Fragment,
        pframe: Fragment,
        tag: String
    ) {
        // After the base class shows the fragment, refreshUi hides the bottom bar, since a
        // sub-page is now open.
        super.showFragment(frame, pframe, tag)
        refreshUi()
    }

    val notificationTitleFormat = "notification_my_%s"
    val notificationIdBase = 10001

    fun showNotification(
        vo: NoticVo
    ) {
        // Reopens this activity with the NoticVo serialized under "data", which onNewIntent
        // parses.
        val intent = Intent(
            this@MainActivity,
            MainActivity::class.java
        )
        // REORDER_TO_FRONT brings an existing instance forward, so the payload arrives through
        // onNewIntent instead of a new onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("data", JsonUtil.toJson(vo))

        // The request code comes from the group hash, so one PendingIntent exists per group and a
        // later notification in that group replaces the earlier one's extras.
        val pendingIntent = PendingIntent.getActivity(
            this, abs(vo.group.hashCode()), intent, ServiceNotification.flags
        )
        // Used as the channel id: group "order" gives channel "notification_my_order", the same id
        // the channel below is created with.
        val title = String.format(
            notificationTitleFormat, *arrayOf<Any?>(vo.group)
        )
        val notificationBuilder: NotificationCompat.Builder
        notificationBuilder = NotificationCompat.Builder(this, title)
        notificationBuilder.setShowWhen(true)
        notificationBuilder.setOnlyAlertOnce(true)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSmallIcon(vo.icon)
        notificationBuilder.setContentTitle(vo.title)
        notificationBuilder.setContentText(vo.text)
        notificationBuilder.setNumber(vo.count)
        notificationBuilder.setGroup(vo.group)
        notificationBuilder.setGroupSummary(true)
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
        val _group = vo.group
        val _name = vo.title
        // Notification channels exist only from Android O; the channel takes the group's id and
        // the notification title as its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Application.notificationCustom.createNotificationChannel(
                NotificationChannel(
                    String.format(
                        notificationTitleFormat,
                        *arrayOf(_group)
                    ), _name, NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        // The id is 10001 plus the group hash, so a new notice in the same group replaces the
        // previous one instead of stacking.
        Application.notificationCustom.notify(
            notificationIdBase + abs(vo.group.hashCode()),
            notificationBuilder.build()
        )
    }

    /**
     * Background location permission exists only from Android Q, hence the API requirement.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun showLocationDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.location_permission_title)
        builder.setMessage(
            Html.fromHtml(
                getString(R.string.location_permission_background_message),
                Html.FROM_HTML_MODE_LEGACY
            )
        )
        builder.setPositiveButton(R.string.ok) { _, _ ->
            backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Reconnects, stops, waits one second, then starts the service again.
     */
    suspend fun reconnectService() {
        serviceConnection.reconnect()
        stopService()
        kotlinx.coroutines.delay(1000)
        // If the first start throws, it is tried once more; a second failure reaches the caller.
        try {
            startService()
        } catch (e: Exception) {
            startService()
        }
    }


    fun startService() {
        // -1 in Settings means no selection, so the id of the last imported profile is used; the
        // result, possibly still -1, is written back.
        var profileId = Settings.selectedProfile
        if (profileId == -1L) {
            profileId = selectedProfile?.id ?: -1L
        }
        Settings.selectedProfile = profileId
        if (Settings.selectedProfile < 0) {
            showToaskWarning(getString(R.string.no_profile_selected))
            return
        }
        // Without notification permission it requests it and returns; the service is not started
        // in this call.
        if (!ServiceNotification.checkPermission()) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        // The start runs in ServiceStartCoroutine on the IO dispatcher.
        this@MainActivity.lifecycleScope.launch(Dispatchers.IO) {
            ServiceStartCoroutine(this@MainActivity)
        }
    }

    fun stopService() {
        // Each step has its own try, so a failed BoxService.stop does not skip the broadcast or
        // the disconnect.
        try {
            BoxService.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val app = Application.application
            // setPackage limits the close broadcast to this app's own package.
            app.sendBroadcast(Intent("io.nekohasekai.sfa.SERVICE_CLOSE").setPackage(app.packageName))
            serviceConnection.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Current service status, starting as Stopped; onServiceAlert resets it to Stopped.
     */
    val statusState = MutableLiveData(Status.Stopped)
    override fun onServiceStatusChanged(status: Status) {
        // postValue can be called from any thread and delivers the status on the main thread.
        statusState.postValue(status)
    }

    /**
     * Refreshes bottom bar visibility and makes the back button use the navigation listener with
     * code 0.
     */
    fun setupBackButton(backButton: ImageView) {
        refreshUi()
        backButton.setOnClickListener(NavigationClickListener(this, 0))
    }


    /** 切换底部导航 根据索引位置动画移动指示器 */
    fun selectTab(index: Int) {
        // Black marks the active tab and white the inactive ones.
        val activeColor = ContextCompat.getColor(this, R.color.textBlack)
        val inactiveColor = ContextCompat.getColor(this, R.color.textWhite)
        // An indicator animation failure is printed and does not stop the tab switch.
        try {
            animateIndicator(index)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        for ((i, icon) in icons.withIndex()) {
            try {
                // The tagged fragment from the manager is preferred, and the list entry is used
                // when none is found under that tag.
                var f = supportFragmentManager.findFragmentByTag(this.fragmentTags[i])
                if (f == null) {
                    f = fragments[i]
                }
                // Only the target tab is shown and only the previous tab is hidden; the others are
                // left unchanged. When index equals selectedIndex, the show branch runs and the
                // tab stays active.
                if (i == index) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.show(f)
                    transaction.runOnCommit { }
                    transaction.commit()
                    items[index].setBackgroundResource(R.drawable.item_default_background)
                    texts[index].setTextColor(activeColor)
                } else if (i == selectedIndex) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.hide(f)
                    transaction.commit()
                    items[selectedIndex].setBackgroundResource(R.drawable.item_default_background)
                    texts[selectedIndex].setTextColor(inactiveColor)
                }

                // Tints every icon: active colour for the target tab, inactive for all others.
                icon.setColorFilter(if (i == index) activeColor else inactiveColor)


                // Scales the active icon to 1.15 and the others back to 1 over 150 ms.
                val pulseAnimator = icon.animate()
                pulseAnimator.scaleX(if (i == index) 1.15f else 1f)
                    .scaleY(if (i == index) 1.15f else 1f)
                    .setDuration(150L)
                    .start()
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
        // Remembered so the next call knows which tab to hide.
        selectedIndex = index
        // Every tab switch turns MyFragment's back callback on.
        try {
            (fragments.get(3) as MyFragment).backCallback.isEnabled = true
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /** 动画移动指示条到目标位置 使用缓动效果和事件监听更新 */
    fun animateIndicator(targetIndex: Int) {
        // Uses the bar's measured width; before layout it is 0, so every target lands at 0.
        val screenWidth = floatingNav.width
        // Integer division: width 1080 with index 2 gives 270 * 2 = 540; width 1081 also gives
        // 540.
        val targetX = screenWidth / 4 * targetIndex
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        System.err.println("=========================222222 = " + format.format(Date()))
        // Starts from the current translationX, so a switch during a running animation moves on
        // from the indicator's present position.
        val animator = ValueAnimator.ofFloat(indicator.translationX, targetX.toFloat())
        animator.setDuration(250L)
        animator.interpolator = AccelerateDecelerateInterpolator()
        // Per-frame updates go to WidthAnimatorUpdateListener with the target index.
        animator.addUpdateListener(WidthAnimatorUpdateListener(this, targetIndex))
        animator.addListener(AnimatorLogListener(this))
        animator.start()
        System.err.println("=========================666666 = " + format.format(Date()))
    }

    /**
     * Registered as a property initializer, since Activity Result launchers must be registered
     * before the activity is started; results go to listener code 2.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult<String, Boolean>(
            ActivityResultContracts.RequestPermission(),
            ActivityResultListener(this, 2)
        )

    fun setStatusBarColor(
        colorRes: Int,
        fullScreen: Boolean
    ) {
        val window = this.window
        val decorView = window.decorView

        // In full-screen mode the given colour resource is used; otherwise the theme's
        // colorBackground attribute, read as a resolved colour.
        val color = if (fullScreen) {
            ContextCompat.getColor(this, colorRes)
        } else {
            val value = TypedValue()
            theme.resolveAttribute(android.R.attr.colorBackground, value, true)
            value.data
        }

        // Fixed id that lets a later call find the view this method added before.
        val viewId = 123456789
        var fakeStatusBar = decorView.findViewById<View>(viewId)
        // Removes the earlier view, so repeated calls do not stack status bar views.
        if (fakeStatusBar != null) {
            (decorView as ViewGroup).removeView(fakeStatusBar)
        }

        fakeStatusBar = View(this)
        fakeStatusBar.setId(viewId)


        val rectangle = Rect()

        // The visible frame's top edge is where content begins below the status bar; that height
        // sizes the coloured view.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle)

        val statusBarHeight =
            rectangle.top


        // Full width, as tall as the status bar, pinned to the top of the decor view.
        val params =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
        params.gravity = Gravity.TOP
        fakeStatusBar.setLayoutParams(params)
        fakeStatusBar.setBackgroundColor(color)


        (decorView as ViewGroup).addView(fakeStatusBar)
    }

    fun checkLoginState() {
        // Credentials from preferences "4": when both are non-empty, the session is renewed in the
        // background and the user stays here.
        val preferences = getSharedPres("4")
        val user = preferences?.getString("username", "")
        val pwd = preferences?.getString("password", "")
        if (!user.isNullOrEmpty() && !pwd.isNullOrEmpty()) {
            this.lifecycleScope.launch(Dispatchers.IO) {
                ActivityRequestCoroutine(this@MainActivity, user, pwd).invoke(this)
            }
            return
        }
        // Without credentials, LoginActivity is opened once; later calls return here.
        if (loginLaunched) return
        // App data is initialised first when no URL has been stored.
        if (getUrl().isNullOrEmpty()) {
            initAppData()
        }
        loginLaunched = true
        // 跳转到登录页面
        val loginIntent = Intent(this@MainActivity, LoginActivity::class.java)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(loginIntent)
        // This activity is finished, so returning from login does not reach this screen.
        finish()
    }


    fun setClashMode(mode: String) {
        // Sets the mode through a new standalone command client from Libbox.
        val commandClient = Libbox.newStandaloneCommandClient()
        commandClient.setClashMode(mode)
        this.commandClient?.connect()
    }


    /**
     * Fine location result goes to listener code 3; background location below uses code 0.
     */
    val fineLocationLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultListener(this, 3))

    val backgroundLocationLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultListener(this, 0))

    // Launches the system VPN consent screen.
    val vpnPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            ActivityResultListener(this, 1).onActivityResult(result.resultCode == RESULT_OK)
        }

    /** 将订阅配置中的规则集改为本地文件，并重写 DNS 服务器；失败时返回原内容 */
    private fun rewriteConfig(content: String): String {
        // Any missing key or wrong type throws; the partly edited map is then dropped and the
        // original content is returned.
        try {
            var map = JsonUtil.fromJson(Map::class.java, content) as MutableMap<String, Any>
            val route: MutableMap<String, Any> = map.get("route") as MutableMap<String, Any>
            val rule_set: List<MutableMap<String, Any>> =
                route.get("rule_set") as MutableList<MutableMap<String, Any>>
            for (rs in rule_set) {
                // Tag and url are lowercased for matching; a missing key becomes the text "null".
                val tag = rs.get("tag").toString().lowercase(Locale.getDefault())
                val url = rs.get("url").toString().lowercase(Locale.getDefault())
                // Geosite sets become local files: the url is removed and a path under
                // rules/geosite is chosen.
                if (tag.contains("geosite") || url.contains("geosite")) {
                    rs.put("type", "local")
                    rs.remove("url")
                    // "!cn" is tested before "cn" because "!cn" contains "cn": tag
                    // "geosite-geolocation-!cn" gets geolocation-!cn.srs, while "geosite-cn" falls
                    // through to cn.srs.
                    if (tag.contains("!cn") || url.contains("!cn")) {
                        rs.put("path", "rules/geosite/geolocation-!cn.srs")
                    } else if (tag.contains("ads") || url.contains("ads")) {
                        rs.put("path", "rules/geosite/category-ads-all.srs")
                    } else if (tag.contains("private") || url.contains("private")) {
                        rs.put("path", "rules/geosite/private.srs")
                    } else if (tag.contains("cn") || url.contains("cn")) {
                        rs.put("path", "rules/geosite/cn.srs")
                    }
                } else if (tag.contains("geoip") || url.contains("geoip")) {
                    // Geoip sets are handled the same way: "private" is tested before "cn", with
                    // paths under rules/geoip.
                    rs.put("type", "local")
                    rs.remove("url")
                    if (tag.contains("private") || url.contains("private")) {
                        rs.put("path", "rules/geoip/private.srs")
                    } else if (tag.contains("cn") || url.contains("cn")) {
                        rs.put("path", "rules/geoip/cn.srs")
                    }
                }
                // Any download_detour key is removed from the rule set.
                if (rs.get("download_detour") != null) {
                    rs.put("download_detour", "direct")
                    rs.remove("download_detour")
                }
            }
            // Only DNS servers that have a "detour" key are rewritten, and each loses its
            // "address".
            val dns: MutableMap<String, Any> = map.get("dns") as MutableMap<String, Any>
            val servers: MutableList<MutableMap<String, Any>> =
                dns.get("servers") as MutableList<MutableMap<String, Any>>
            val serverIterator = servers.iterator()
            while (serverIterator.hasNext()) {
                val itemdns = serverIterator.next()
                if (itemdns.containsKey("detour")) {
                    val tag = itemdns.get("tag").toString().lowercase(Locale.getDefault())
                    itemdns.remove("address")
                    // "remote" becomes TLS on port 853 and "local" becomes HTTPS on port 443 at
                    // /dns-query without a detour; each names a resolver added below.
                    if ("remote" == tag) {
                        itemdns.put("type", "tls")
                        itemdns.put("domain_resolver", "Remote-DNS-Resolver")
                        itemdns.put("server_port", 853)
                        itemdns.put("server", "8.8.8.8")
                    } else if ("local" == tag) {
                        itemdns.remove("detour")
                        itemdns.put("type", "https")
                        itemdns.put("domain_resolver", "Local-DNS-Resolver")
                        itemdns.put("server_port", 443)
                        itemdns.put("server", "223.5.5.5")
                        itemdns.put("path", "/dns-query")
                    } else if ("block" == tag) {
                        // The iterator's remove deletes "block" servers during the loop without a
                        // ConcurrentModificationException.
                        serverIterator.remove()
                    }
                }
            }
            // Two plain UDP resolvers on port 53 are appended, with the tags named by
            // domain_resolver above; the remote one uses the detour named here.
            servers.add(
                mutableMapOf<String, Any>(
                    "tag" to "Local-DNS-Resolver",
                    "type" to "udp",
                    "server_port" to 53,
                    "server" to "223.5.5.5",
                )
            )
            servers.add(
                mutableMapOf<String, Any>(
                    "tag" to "Remote-DNS-Resolver",
                    "type" to "udp",
                    "detour" to "节点选择",
                    "server_port" to 53,
                    "server" to "8.8.8.8",
                )
            )
            // Serialises the edited map back to JSON for configs/<fileID>.json.
            return JsonUtil.toJson(map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception; the subscription content is saved unchanged.
        return content
    }
}
