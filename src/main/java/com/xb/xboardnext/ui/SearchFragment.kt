/*
 * Runs the search page: a search box that opens an address or a web search, an ad image carousel,
 * and three bookmark grids (history, favourites, recommended) built from search entries.
 * onCreateView binds the layout and wires the listeners. showAd and loadSearch either reuse the
 * JSON cached on the host activity or request it from the server, and startAdCarousel and
 * handleSearch then render it. handleSearch rebuilds the three FlexboxLayouts from scratch and
 * pads them with placeholders. Delete mode is toggled per layout by updateEditMode, with
 * pendingLayout recording the open layout so a redraw can reapply it. Every cast assumes the host
 * is a MainActivity or null.
 */
package com.xb.xboardnext.ui

import app.adapter.TargetAdapter
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.text.Editable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.flexbox.FlexboxLayout
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.ADVo
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil
import com.xb.xboardnext.web.QrCodes
import app.ui.callbacks.MultiCallback
import app.dispatch3.DispatchAdapter
import app.xboard.ui.AdCarouselTimer
import app.xboard.ui.DialogDismissListener
import app.xboard.ui.EditorActionHandler
import app.xboard.ui.FragmentCallback
import app.xboard.ui.WebInfo
import app.xboard.ui.LazyLoadFragment
import app.xboard.ui.MultiActionClickListener
import app.xboard.ui.SearchClickListener
import app.xboard.ui.SearchFocusListener
import app.xboard.ui.SearchFragmentAction
import app.xboard.ui.SearchSaveClickListener
import icons.IconResponseCallback
import kotlin.jvm.internal.Ref
import app.ui.ButtonClickListener
import app.ui.ClickDispatcher
import app.ui.DismissListener
import com.caverock.androidsvg.SVG
import app.util.ApiEndpoints
import androidx.viewbinding.ViewBindings
import app.binding.FormBinding
import androidx.appcompat.app.AlertDialog
import kotlin.concurrent.thread
import java.net.URLEncoder

class SearchFragment() : LazyLoadFragment(R.layout.fragment_search) {
    /**
     * Assigned only after every required child view has been found in onCreateView; it stays null
     * if that method throws.
     */
    var binding: FormBinding? = null
    /**
     * Read by searchAction to get the text being searched.
     */
    lateinit var searchText: EditText

    //搜索历史
    lateinit var hisFav: FlexboxLayout
    lateinit var hisImg: ImageView
    lateinit var hisEdit: TextView
    lateinit var hisDelAll: TextView

    //我的收藏
    lateinit var favFav: FlexboxLayout
    lateinit var favImg: ImageView
    lateinit var favEdit: TextView
    lateinit var favDelAll: TextView

    //推荐使用
    lateinit var defFav: FlexboxLayout
    lateinit var defImg: ImageView
    lateinit var defEdit: TextView

    var clearImg: ImageView? = null
    lateinit var adImg: ImageView
    /**
     * startAdCarousel replaces this timer after cancelling the old one, and onHiddenChanged
     * cancels and restarts it as visibility changes.
     */
    var adCarouselTimer: AdCarouselTimer? = null
    /**
     * updateEditMode switches this text between the done and edit strings; while it is null that
     * step is skipped.
     */
    var deleteModeLabel: TextView? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    val adCarouselDuration = 6000000L
    val adCarouselInterval = 5000L
    /**
     * syncRemote sets this to true before sending its request, and while it is true any later call
     * returns at once.
     */
    var loginRefreshing = false
    /**
     * Holds the layout whose close buttons are shown. handleSearch passes it back to
     * updateEditMode after repopulating, so the rebuilt items are toggled the same way.
     */
    var pendingLayout: FlexboxLayout? = null
    /**
     * Made visible when delete mode opens, then hidden and dropped when it ends.
     */
    var editHintView: TextView? = null
    /**
     * Name of the host's shared preferences that store the "onResume" flag used by onCreateView,
     * onStart and onHiddenChanged.
     */
    val prefName = "2"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated unattached and becomes the root; the binding casts it to
        // LinearLayout, which throws if the layout root is any other type.
        val fragmentView = inflater.inflate(R.layout.fragment_search, container, false)

        // 逐个查找布局中的控件，缺失时记录其 id
        var missingId = 2131296329
        // Each lookup that fails leaves this labelled block through return@bind and falls through
        // to the throw, with missingId still holding the id that failed. For example, if the first
        // two views are found and the third is absent, missingId holds the third id.
        run bind@{
            val clearImgView =
                ViewBindings.findChildViewById<ImageView>(fragmentView, 2131296329) ?: return@bind
            missingId = 2131296467
            val defEditView =
                ViewBindings.findChildViewById<TextView>(fragmentView, 2131296467) ?: return@bind
            missingId = 2131296468
            val defFavView =
                ViewBindings.findChildViewById<FlexboxLayout>(fragmentView, 2131296468) ?: return@bind
            missingId = 2131296469
            val defImgView =
                ViewBindings.findChildViewById<ImageView>(fragmentView, 2131296469) ?: return@bind
            missingId = 2131296534
            val favDelAllView =
                ViewBindings.findChildViewById<TextView>(fragmentView, 2131296534) ?: return@bind
            missingId = 2131296535
            val favEditView =
                ViewBindings.findChildViewById<TextView>(fragmentView, 2131296535) ?: return@bind
            missingId = 2131296536
            val favFavView =
                ViewBindings.findChildViewById<FlexboxLayout>(fragmentView, 2131296536) ?: return@bind
            missingId = 2131296537
            val favImgView =
                ViewBindings.findChildViewById<ImageView>(fragmentView, 2131296537) ?: return@bind
            missingId = 2131296582
            val hisDelAllView =
                ViewBindings.findChildViewById<TextView>(fragmentView, 2131296582) ?: return@bind
            missingId = 2131296583
            val hisEditView =
                ViewBindings.findChildViewById<TextView>(fragmentView, 2131296583) ?: return@bind
            missingId = 2131296584
            val hisFavView =
                ViewBindings.findChildViewById<FlexboxLayout>(fragmentView, 2131296584) ?: return@bind
            missingId = 2131296585
            val hisImgView =
                ViewBindings.findChildViewById<ImageView>(fragmentView, 2131296585) ?: return@bind
            missingId = 2131296878
            val progressBar =
                ViewBindings.findChildViewById<ProgressBar>(fragmentView, 2131296878) ?: return@bind
            missingId = 2131296922
            val searchButtonView =
                ViewBindings.findChildViewById<ImageView>(fragmentView, 2131296922) ?: return@bind
            missingId = 2131296926
            val searchTextView =
                ViewBindings.findChildViewById<EditText>(fragmentView, 2131296926) ?: return@bind
            missingId = 2131296927
            val searchBarView =
                ViewBindings.findChildViewById<LinearLayout>(fragmentView, 2131296927) ?: return@bind
            missingId = 2131297001
            val swipeRefreshView =
                ViewBindings.findChildViewById<SwipeRefreshLayout>(fragmentView, 2131297001) ?: return@bind

            binding = FormBinding(
                fragmentView as LinearLayout,
                clearImgView, defEditView, defFavView, defImgView, favDelAllView,
                favEditView, favFavView, favImgView, hisDelAllView, hisEditView,
                hisFavView, hisImgView, progressBar, searchButtonView, searchTextView,
                searchBarView, swipeRefreshView
            )

            // The lateinit view fields below are set only when a MainActivity host and the binding
            // are both present. Later methods that read them depend on this having happened.
            val mainActivity = activity as MainActivity?
            if (mainActivity != null) {
                val binding = this.binding
                if (binding != null) {
                    hisFav = binding.hisFav
                    hisImg = binding.hisImg
                    hisEdit = binding.hisEdit
                    hisDelAll = binding.hisDelAll

                    favFav = binding.favFav
                    favImg = binding.favImg
                    favEdit = binding.favEdit
                    favDelAll = binding.favDelAll

                    defFav = binding.defFav
                    defImg = binding.defImg
                    defEdit = binding.defEdit

                    clearImg = binding.clearImg
                    // Taken directly from the root rather than from the binding.
                    adImg = fragmentView.findViewById(R.id.adImg)
                    searchText = binding.searchText

                    searchText.setOnEditorActionListener(EditorActionHandler(0, this))

                    // Tapping anywhere on the bar moves focus into the text field.
                    binding.searchBar.setOnClickListener { binding.searchText.requestFocus() }

                    binding.searchButton.setOnClickListener(SearchClickListener(this, 0))

                    // Resets the flag to "N" each time the view is created. onStart runs the
                    // refresh action only when the flag reads "Y", and hiding the fragment removes
                    // the key.
                    val preData = mainActivity.getSharedPres(prefName)
                    if (preData != null) {
                        val editFirst = preData.edit()
                        editFirst.putString("onResume", "N")
                        editFirst.apply()
                    }

                    //清空-搜索历史
                    hisDelAll.setOnClickListener(SearchClickListener(this, 1))
                    //清空-我的收藏
                    favDelAll.setOnClickListener(SearchClickListener(this, 2))

                    swipeRefresh = binding.swipeRefresh
                    swipeRefresh?.setOnRefreshListener(TargetAdapter(5, this))

                    // Each section's header icon and edit label share one toggle. The recommended
                    // section passes null because it has no delete-all label.
                    btnDel(hisImg, hisEdit, hisFav, hisDelAll)
                    btnDel(favImg, favEdit, favFav, favDelAll)
                    btnDel(defImg, defEdit, defFav, null)
                }
            }

            // run is inline, so this return leaves onCreateView itself. Only a failed lookup
            // reaches the throw below.
            return fragmentView
        }

        // getResourceName turns the recorded id into its resource name for the message.
        throw NullPointerException(
            "Missing required view with ID: ".plus(fragmentView.resources.getResourceName(missingId))
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    // 加载数据
    override fun loadData() {
        // Each call starts a new thread, so the action must not touch views directly unless it
        // posts back to the UI thread.
        thread { SearchFragmentAction(this, 1).invoke() }
    }

    fun searchAction() {

        // The predicate strips every character up to and including the space, so control
        // characters are trimmed too.
        var newStr = searchText.text.toString().trim { it <= ' ' }

        if (newStr.isEmpty()) {
            searchText.requestFocus()
            searchText.performClick()
            return
        }

        // Text that has a dot and no space is treated as an address; anything else is URL-encoded
        // as a search query.
        if (newStr.contains(".") && !newStr.contains(" ")) {
            if (!newStr.startsWith("http://") && !newStr.startsWith("https://")) {
                newStr = "https://".plus(newStr)
            }
        } else {
            newStr = "https://www.google.com/search?q=".plus(URLEncoder.encode(newStr, "UTF-8"))
        }

        val intent = Intent(activity as MainActivity?, WebActivity::class.java)
        intent.putExtra("url", newStr)
        startActivity(intent)
    }

    //初始化数据
    fun showAd(cache: Boolean) {
        // Both paths read the same "ad" JSON that the host caches.
        val adCacha = (activity as MainActivity?)?.getXbData("ad")
        val adVoList: List<ADVo>? = JsonUtil.fromJsonList(ADVo::class.java, adCacha)

        //处理缓存
        if (adVoList != null && adVoList.isNotEmpty() && cache) {
            startAdCarousel()
            return
        }
        ApiClient.getJson(
            String.format(ApiEndpoints.adQueryUrl, (activity as MainActivity?)?.getUrl()),
            FragmentCallback(this, 0)
        )
    }

    /**
     * Builds the carousel from the cached list only. The old timer is cancelled first so that two
     * timers never run at once, and the last index is passed in, for example 2 for three ads.
     */
    fun startAdCarousel() {
        val adCacha = (activity as MainActivity?)?.getXbData("ad")
        val adCache: List<ADVo>? = JsonUtil.fromJsonList(ADVo::class.java, adCacha)
        if (adCache != null && adCache.isNotEmpty()) {
            adCarouselTimer?.cancel()
            adCarouselTimer = AdCarouselTimer(
                adCache,
                Ref.IntRef(),
                this,
                adCache.size - 1,
                adCarouselDuration,
                adCarouselInterval
            )
            // When the fragment is hidden, the timer is created but not started; onHiddenChanged
            // starts it once the fragment is shown.
            if (userVisible) adCarouselTimer?.start()
        }
    }

    //初始化我的搜索
    fun loadSearch(cache: Boolean) {
        // Follows the same cache-or-fetch rule as showAd, using the "searchs" key.
        val searchCache = (activity as MainActivity?)?.getXbData("searchs")
        val searchVoList: List<SearchVo>? = JsonUtil.fromJsonList(SearchVo::class.java, searchCache)

        if (searchVoList != null && searchVoList.isNotEmpty() && cache) {
            handleSearch()
            return
        }

        // The body is an empty object; the user is identified by the email placed in the URL.
        val json = "{}"

        ApiClient.postJson(
            String.format(
                ApiEndpoints.searchInitUrl,
                (activity as MainActivity?)?.getUrl(),
                (activity as MainActivity?)?.loginVo?.email
            ),
            json,
            MultiCallback(this, cache, 2)
        )
    }

    /**
     * Redraws the three sections from the cached "searchs" list. Any exception is only printed, so
     * a layout may be left partly filled.
     */
    fun handleSearch() {

        try {
            val searchCache = (activity as MainActivity?)?.getXbData("searchs")
            val searchVoList: List<SearchVo>? =
                JsonUtil.fromJsonList(SearchVo::class.java, searchCache)

            // removeAllViewsInLayout clears the children without requesting a layout pass; the
            // addView calls that follow trigger one.
            hisFav.removeAllViewsInLayout()
            favFav.removeAllViewsInLayout()
            defFav.removeAllViewsInLayout()

            //布局菜单
            if ((activity as MainActivity?)?.isLogin() != false) {
                if (searchVoList != null && searchVoList.isNotEmpty()) {
                    searchVoList.forEach {
                        // Entries of any other type get no view, but they are still passed to
                        // QrCodes.cacheSearchVo below, keyed by host.
                        when (it.type) {
                            "his" -> {
                                addHp(it, hisFav)
                            }

                            "fav" -> {
                                addHp(it, favFav)
                            }

                            "def" -> {
                                addHp(it, defFav)
                            }

                            else -> {}
                        }

                        QrCodes.cacheSearchVo(it.host, it)

                    }
                    // Puts the layout that was in delete mode before the redraw back into that
                    // mode.
                    if (pendingLayout != null) {
                        updateEditMode(pendingLayout!!)
                    }
                }

                // Placeholders are added even when the list is empty, so each section still shows
                // its add item and padding.
                addPlaceHolder(hisFav, "his")
                addPlaceHolder(favFav, "fav")
                addPlaceHolder(defFav, "def")

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // 同步网络数据
    fun syncRemote() {
        // Returns when logged out or when a query is already pending. A missing host gives null
        // rather than false, so the request still goes ahead.
        if ((activity as MainActivity?)?.isLogin() == false || loginRefreshing) {
            return
        }

        loginRefreshing = true
        val getUrl = String.format(
            ApiEndpoints.searchQueryUrl,
            (activity as MainActivity?)?.getUrl(),
            (activity as MainActivity?)?.loginVo?.email
        )

        ApiClient.getJson(getUrl, DispatchAdapter(3, this))
    }

    //添加数据
    fun addHp(c: SearchVo, hp: FlexboxLayout) {
        // Inflating with hp as parent but unattached gives the item hp's layout params; addView at
        // the end attaches it.
        val inflater = LayoutInflater.from(activity as MainActivity?)

        val itemView: View =
            inflater.inflate(R.layout.item_bookmark_item, hp, false)
        val itemUuid: TextView = itemView.findViewById(R.id.item_uuid)

        val name = c.name
        itemUuid.text = if (name.isBlank()) extractBaseUrl(c.code) else name

        // Should loading the icon throw, the fallback loader is tried.
        try {
            val img = itemView.findViewById<ImageView>(R.id.img_icon)
            this.loadIcon(c, img)
        } catch (e: Exception) {
            val img = itemView.findViewById<ImageView>(R.id.img_icon)
            this.loadImgSrc(c, img)
        }

        itemView.setOnClickListener(ClickDispatcher(itemView, this, c, 4))

        //清空单个
        val btnDel: ImageView = itemView.findViewById(R.id.btn_close)
        btnDel.setOnClickListener(ButtonClickListener(1, this, c))

        hp.addView(itemView)
    }

    /**
     * A blank code deletes the single entry by id. A non-blank code switches to the delete-all URL
     * built from the code and email, and the id is then ignored.
     */
    fun deleteSearch(id: String, code: String) {

        // The login check fails only on an explicit false; with no host the request still goes
        // ahead.
        if ((activity as MainActivity?)?.isLogin() == false) {
            (activity as MainActivity?)?.showToaskWarning(getString(R.string.please_login))
            return
        }

        val json = "{}"

        var url = String.format(ApiEndpoints.searchDeleteUrl, (activity as MainActivity?)?.getUrl(), id)
        if (!code.isBlank()) {
            url = String.format(
                ApiEndpoints.searchDeleteAllUrl,
                (activity as MainActivity?)?.getUrl(),
                code,
                (activity as MainActivity?)?.loginVo?.email
            )
        }

        ApiClient.deleteJson(url, json, FragmentCallback(this, 1))
    }

    //添加占位
    fun addPlaceHolder(hp: FlexboxLayout, type: String) {

        val inflater = LayoutInflater.from(activity as MainActivity?)

        val itemView: View =
            inflater.inflate(R.layout.item_fapplyt, hp, false)

        itemView.setOnClickListener(ButtonClickListener(2, type, this))

        //非主动添加
        var added = 0
        if (!type.equals("def")) {
            hp.addView(itemView)
            added = 1
        }

        //获取Item的个数
        val total = findItemViews(hp).size + added

        //是否多个占位
        val placeholderSize = 5 - (total % 5)
        if (placeholderSize < 5) {
            // The range 0..<n is exclusive, so exactly placeholderSize views are added.
            for (i in 0..<placeholderSize) {
                val itemPlacholder: View =
                    inflater.inflate(R.layout.item_plcehold, hp, false)
                hp.addView(itemPlacholder)
            }
        }

    }

    // 通过图标地址异步获取网站图标
    fun fetchIcon(source: WebInfo, c: SearchVo, img: ImageView) {
        // Only failures that happen while starting the request are caught here; the response is
        // handled by IconResponseCallback.
        try {
            val url = source.faviconUrl
            ApiClient.getText(url, IconResponseCallback(url, source, this, c, img))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //删除和添加
    fun btnDel(
        img: ImageView,
        editText: TextView,
        hp: FlexboxLayout,
        webEdit: TextView?
    ) {
        // Tapping the icon forwards to the edit label, so both share the listener that toggles
        // delete mode for hp.
        img.setOnClickListener { editText.performClick() }
        editText.setOnClickListener(MultiActionClickListener(this, hp, webEdit, editText, 0))
    }

    /**
     * Flips each close button in hp on its own. A hidden button becomes visible and marks hp as
     * pending; a visible one is hidden and clears pendingLayout and editHintView. With buttons in
     * mixed states, the label ends up reflecting the last one. An empty hp changes nothing.
     */
    fun updateEditMode(hp: FlexboxLayout) {
        //遍历编辑的内容
        for (closeBtn in findItemViews(hp)) {
            //显示清空
            if (closeBtn.visibility == View.INVISIBLE) {
                pendingLayout = hp
                deleteModeLabel?.text = getString(R.string.delete_mode_done)

                if (editHintView != null) {
                    editHintView!!.visibility = View.VISIBLE
                }

                closeBtn.visibility = View.VISIBLE
            } else {
                deleteModeLabel?.text = getString(R.string.delete_mode_edit)

                if (editHintView != null) {
                    editHintView!!.visibility = View.GONE
                }

                pendingLayout = null
                editHintView = null

                closeBtn.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Opens a dialog to add an entry (blank id) or edit one, prefilled with any non-blank code and
     * name. Saving is handed to SearchSaveClickListener.
     */
    fun showEditDialog(cacheCode: SearchVo) {

        // Returns without a message when there is no host activity.
        val mainActivity = activity as MainActivity? ?: return

        //未登录则友情提示
        if (!mainActivity.isLogin()) {
            mainActivity.showToaskWarning(getString(R.string.please_login))
            return
        }

        val builder = AlertDialog.Builder(mainActivity)

        // Inflated with no parent because the dialog supplies the container.
        val customView = LayoutInflater.from(mainActivity)
            .inflate(R.layout.layout_edit_condif, null)

        builder.setView(customView)

        val dialog = builder.create()
        dialog.show()

        // A transparent window lets the custom layout draw its own background.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        dialog.setOnDismissListener(DismissListener(1))

        val webTitle = customView.findViewById<TextView>(R.id.tv_title_login)
        webTitle.text =
            if (cacheCode.id.isBlank()) getString(R.string.config_add_entry) else getString(
                R.string.config_edit_entry
            )

        val webUrl = customView.findViewById<EditText>(R.id.tv_title)
        val webName = customView.findViewById<EditText>(R.id.ed_teacher)
        val webIco = customView.findViewById<ImageView>(R.id.adapter_item_img)

        if (!cacheCode.code.isBlank()) {
            webUrl.text = Editable.Factory.getInstance().newEditable(cacheCode.code)
        }

        if (!cacheCode.name.isBlank()) {
            webName.text = Editable.Factory.getInstance().newEditable(cacheCode.name)
        }

        // A non-blank value is treated as a data URI icon; otherwise the icon address, or the
        // default icon, is used.
        if (!cacheCode.value.isBlank()) {
            this.loadIcon(cacheCode, webIco)
        } else {
            this.loadImgSrc(cacheCode, webIco)
        }

        //输入url，去获取图标
        webUrl.onFocusChangeListener =
            SearchFocusListener(webUrl, cacheCode, this, mainActivity, webIco, webName)

        //取消
        customView.findViewById<Button>(R.id.btn_dialog_left)
            .setOnClickListener(DialogDismissListener(dialog, 0))

        //保存
        customView.findViewById<Button>(R.id.button_submit).setOnClickListener(
            SearchSaveClickListener(webUrl, mainActivity, this, webName, cacheCode, customView)
        )
    }

    // 解析 base64 图标，无法解析时回退
    fun loadIcon(c: SearchVo, img: ImageView) {
        // Expects a data URI such as "data:image/png;base64,AAAA". Decoding happens before the
        // type checks; a value with no comma or with bad base64 falls back to loadImgSrc.
        val result = try { Base64.decode(c.value.split(",")[1], Base64.DEFAULT) } catch (e: Exception) { return loadImgSrc(c, img) }

        // svg+xml is checked before data:image because an SVG data URI contains both. A parse
        // error from SVG is not caught here; addHp's catch then falls back to loadImgSrc.
        if (c.value.contains("svg+xml")) {
            val picture = SVG.getFromString(String(result, Charsets.UTF_8)).renderToPicture()
            img.setImageDrawable(PictureDrawable(picture))
            return
        }

        if (c.value.contains("data:image")) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves the view with
            // no image.
            img.setImageBitmap(BitmapFactory.decodeByteArray(result, 0, result.size))
            return
        }

        // A value that decoded but is neither SVG nor a data:image URI uses the icon address
        // instead.
        loadImgSrc(c, img)
    }

    fun loadImgSrc(c: SearchVo, img: ImageView) {
        try {
            // The work is posted to the UI thread; nothing happens when there is no host activity.
            val mainActivity = activity as MainActivity?
            // An icon address the entry carries (not yet tried: IconLoadTask marks a failed one "/")
            // is fetched; otherwise the default icon shows.
            mainActivity?.runOnUiThread { if (c.ico.startsWith("http")) fetchIcon(WebInfo(faviconUrl = c.ico), c, img) else img.setImageResource(R.drawable.ic_site_default) }
        } catch (e: Exception) {
        }
    }

    /**
     * Loads data lazily the first time the fragment is shown after start, and keeps the ad timer
     * tied to visibility.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        userVisible = !hidden

        if (!dataLoaded && !hidden && this.started) {
            this.loadData()
            dataLoaded = true
        }

        // Cancelling before starting keeps a second show from running two carousels.
        adCarouselTimer?.cancel()

        // 可见 → 启动轮播
        if (!hidden) {
            adCarouselTimer?.start()
        } else {
            // 不可见 → 清除 onResume 标记
            val editFirst =
                (activity as MainActivity?)?.getSharedPres(prefName)?.edit()
            editFirst?.remove("onResume")
            editFirst?.apply()
        }

    }

    //页面被销毁
    override fun onDestroyView() {
        // Resetting these flags makes a recreated view load its data again the next time it is
        // shown.
        super.onDestroyView()
        dataLoaded = false
        userVisible = false
        started = false
    }

    override fun onStart() {
        super.onStart()

        val preData = (activity as MainActivity?)?.getSharedPres(prefName)
        // A missing key reads as "", so the refresh action runs only after "Y" has been stored.
        val onResume = preData?.getString("onResume", "")

        if ("Y".equals(onResume)) {
            try {
                // The try covers only starting the thread; errors inside the action happen on that
                // thread.
                thread { SearchFragmentAction(this, 0).invoke() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        // 按照 id 查找所有删除按钮
        @JvmStatic
        fun findItemViews(container: ViewGroup): ArrayList<View> {
            // Searches depth-first and only descends into LinearLayout children, so a close button
            // nested inside another kind of ViewGroup is not found.
            val results = ArrayList<View>()
            val childCount = container.childCount

            for (i in 0 until childCount) {
                val child = container.getChildAt(i)
                if (child.getId() == R.id.btn_close) {
                    results.add(child)
                }
                if (child is LinearLayout) {
                    results.addAll(findItemViews(child))
                }
            }
            return results
        }

        // 去掉协议头和路径，只保留主机部分
        @JvmStatic
        fun extractBaseUrl(url: String): String {
            var host = url
            try {
                if (host.startsWith("http://")) {
                    host = host.substring(7)
                } else if (host.startsWith("https://")) {
                    host = host.substring(8)
                }
                if (host.contains("/")) {
                    host = host.substring(0, host.indexOf("/"))
                }
                return host
            } catch (e: Exception) {
                return "网站"
            }
        }
    }

}
