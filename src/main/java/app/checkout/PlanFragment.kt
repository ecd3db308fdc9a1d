/*
 * Shows the purchasable plans as group tabs and plan cards, built from JSON that the activity
 * stores under keys such as plan_group, plan_conf, plan_data, subscribe and level. loadData starts
 * fetchAll on a worker thread. fetchAll first rebuilds the UI from the stored data and then starts
 * one LoadTask thread per endpoint. rebuildUi runs parseGroupsAndLevel, parseConfs and buildPlans
 * in that order, because buildPlans reads the groupsByKey and confsById maps that the first two
 * fill. Views are bound by hand in onCreateView, and onDestroyView resets the lazy-load flags so a
 * later view reloads. openOrderPage stores the chosen plan as JSON before showing a
 * CheckoutFragment.
 */
package app.checkout

import android.graphics.BitmapFactory
import android.os.Bundle
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PictureDrawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import app.xboard.ui.LazyLoadFragment
import app.xboard.ui.MultiActionClickListener
import app.binding.RefreshBinding
import com.caverock.androidsvg.SVG
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.PlanConf
import com.xb.xboardnext.vo.PlanFlag
import com.xb.xboardnext.vo.PlanGroup
import com.xb.xboardnext.vo.PlanMsg
import com.xb.xboardnext.vo.PlanVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.ImageRoutes
import com.xb.xboardnext.web.JsonUtil
import java.util.Locale
import kotlin.concurrent.thread
import app.ui.ButtonClickListener
import app.ui.ClickDispatcher
import app.ui.MainActivityTask
import app.util.AppFormats

/**
 * Uses the dataLoaded, userVisible and started flags of LazyLoadFragment, which onHiddenChanged
 * reads and onDestroyView resets.
 */
class PlanFragment : LazyLoadFragment(R.layout.plan_fragment){
    /**
     * Set in onCreateView only when all four required child views are found, and cleared in
     * onDestroyView; addHeaderAndBody returns early while it is null.
     */
    var planBinding: RefreshBinding? = null
    /**
     * These four lateinit views are assigned only in addHeaderAndBody; reading one earlier throws
     * UninitializedPropertyAccessException, which rebuildUi catches around groupNav.
     */
    lateinit var progressBar: ProgressBar
    lateinit var groupNav: FlexboxLayout
    lateinit var planLayout: LinearLayout
    lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Holds the tab built at index 0 on the latest rebuild; rebuildUi clicks it once all tabs are
     * added.
     */
    var selectedGroupView: View? =null
    /**
     * Created on the first openOrderPage call and reused after that.
     */
    var createOrderFragment: CheckoutFragment? =null

    /**
     * Each %s is filled with activity.getUrl() by String.format, as in requestApi.
     */
    val groupConfUrls = mapOf(
        "group" to "%s/api/usconf/client/conf/plan/group/query",
        "conf" to "%s/api/usconf/client/conf/plan/conf/query"
    )

    /**
     * fetchAll uses the plan, order and payment templates. detail and check carry a second %s for
     * the trade number, so formatting them with the base URL alone throws
     * MissingFormatArgumentException.
     */
    val apiUrls = mapOf(
        "plan" to "%s/api/us/client/v1/user/plan/fetch",
        "order" to "%s/api/us/client/v1/user/order/fetch",
        "coupon" to "%s/api/us/client/v1/user/coupon/check",
        "save" to "%s/api/us/client/v1/user/order/save",
        "detail" to "%s/api/us/client/v1/user/order/detail?trade_no=%s",
        "payment" to "%s/api/us/client/v1/user/order/getPaymentMethod",
        "check" to "%s/api/us/client/v1/user/order/check?trade_no=%s",
        "checkout" to "%s/api/us/client/v1/user/order/checkout",
        "cancel" to "%s/api/us/client/v1/user/order/cancel"
    )
    /**
     * Replaced as a whole each time parseGroupsAndLevel parses a non-empty plan_group value.
     */
    var planGroups: List<PlanGroup> = ArrayList()
    /**
     * Keyed "group" + sid. Entries are added or overwritten but not removed across rebuilds, and
     * buildPlans walks them in insertion order.
     */
    val groupsByKey = LinkedHashMap<String, PlanGroup>()
    /**
     * Keyed by conf sid; buildPlans looks each plan up here by its id as a string.
     */
    val confsById = LinkedHashMap<String, PlanConf>()
    /**
     * Replaced from the stored level JSON and then extended with levelImg, levelImg0 and
     * levelName. addGroupTab reads its "<icon>_0" entries.
     */
    var levelMap: MutableMap<String, String> = LinkedHashMap()
    /**
     * Asset path to drawable, shared by every loadImage call and never evicted, so ImageViews
     * showing the same path share one Drawable.
     */
    val imageCache = HashMap<String, Drawable>()
    /**
     * Replaced only when buildPlans finishes its loop over a non-empty parse.
     */
    var plans = arrayListOf<PlanVo>()

    /**
     * Intentionally empty: views are wired in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * Does nothing when the fragment is not attached to a MainActivity. The catch covers only a
     * failure to start the thread, not errors inside fetchAll.
     */
    override fun loadData() {
        val activity = activity as MainActivity? ?: return
        try{
            thread { fetchAll(activity) }
        }catch (ex:Exception){ ex.printStackTrace() }
    }

    /**
     * Posts UiTask with code 1 to the UI thread, so worker threads such as the one running
     * fetchAll can call it.
     */
    fun promptLogin() {
        (activity as MainActivity?)?.runOnUiThread(UiTask(this, 1))
    }

    /**
     * For the order scope with no logged-in user, the login prompt replaces the request. Otherwise
     * the template's %s gets the base URL, and the response goes to RequestCallback with the scope
     * and code 1.
     */
    fun requestApi(activity:MainActivity, url: String, scope: String) {
        if(scope=="order" && !activity.isLogin()){
            promptLogin()
            return
        }
        ApiClient.getJson(String.format(url, activity.getUrl()), RequestCallback(this, activity, scope, 1))
    }

    /**
     * Runs on a worker thread from loadData, or on the UI thread from the swipe-refresh listener.
     * initAppData gets one chance to supply a base URL before the method prompts for login and
     * gives up.
     */
    fun fetchAll(activity:MainActivity){
        if(activity.getUrl().isNullOrEmpty()) activity.initAppData()
        if(activity.getUrl().isNullOrEmpty()){
            promptLogin()
            activity.showToaskWarning(getString(R.string.url_warning))
            return
        }

        // The UI is built from already stored data before the fresh requests below are started,
        // on the UI thread, as it adds views.
        activity.runOnUiThread { rebuildUi() }
        // mapOf keeps insertion order, and the index check below relies on that order. Moving an
        // entry changes which requests get mode 0.
        val items = mapOf(
            "plan_group" to groupConfUrls["group"],
            "plan_conf" to groupConfUrls["conf"],
            "plan_data" to apiUrls["plan"],
            "order" to apiUrls["order"],
            "payment" to apiUrls["payment"]
        )
        // the first two entries are the plan group and plan conf requests
        items.keys.forEachIndexed { index, key ->
            try{
                // Each request gets its own thread. LoadTask receives the whole map plus its own
                // key.
                if(index<2) thread(block = LoadTask(this, activity, items, key, 0))
                else thread(block = LoadTask(this, activity, items, key, 1))
            }catch (ex:Exception){ ex.printStackTrace() }
        }
    }

    /**
     * Must run on the UI thread because it adds views. Each parse step is caught on its own: if
     * parseConfs throws, buildPlans still runs against the confsById entries left from earlier
     * passes.
     */
    fun rebuildUi(){
        try{parseGroupsAndLevel()}catch(_:Exception){}
        try{parseConfs()}catch(_:Exception){}
        try{buildPlans()}catch(_:Exception){}
        try{
            // Removes the old tabs without requesting a layout; the addView calls that follow
            // trigger one.
            groupNav.removeAllViewsInLayout()
            if (planGroups.isNotEmpty()) {
                planGroups.forEachIndexed { index, currentGroup ->
                    try {
                        addGroupTab(currentGroup, index)
                    }catch(ex:Exception){
                        ex.printStackTrace()
                    }
                }
                // Clicks the first tab as a tap would, which dispatches its
                // MultiActionClickListener. When there are no groups, no tab is clicked.
                selectedGroupView?.performClick()
            }
        }catch(_:Exception){}
    }

    /**
     * With no stored plan_group it returns before any level work. With no subscribe value it
     * returns after indexing the groups, and home_level is not written.
     */
    fun parseGroupsAndLevel(){
        val planGroupRaw = (activity as MainActivity?)?.getXbData("plan_group")
        if(planGroupRaw.isNullOrEmpty()) return
        planGroups = JsonUtil.fromJsonList(PlanGroup::class.java, planGroupRaw)
        if(!planGroups.isEmpty()){
            for(group in planGroups){
                val newKey = "group${group.sid}"
                groupsByKey[newKey] = group
            }
        }
        val subscribeText = (activity as MainActivity?)?.getXbData("subscribe")
        if(subscribeText.isNullOrEmpty()) return
        // Gson parses JSON numbers in an untyped map as Double.
        val data:Map<String,Any> = Gson().fromJson<Map<String, Any>>(
            subscribeText,
            object : TypeToken<Map<String, Any>>() {}.type
        )
        var gtype = "direct"
        var levelName = "无订阅"
        var levelBg: String
        var planId = "-1"
        var groupId = ""
        var levelIcoMap: Map<String, String> = ImageRoutes.directImages
        // The plan object is serialized back to JSON and parsed as PlanVo only to read its id and
        // group_id.
        if(data["plan"]!=null){
            val planData = JsonUtil.gson.fromJson(JsonUtil.gson.toJson(data["plan"]), PlanVo::class.java)
            groupId = planData.group_id.toString()
            planId = planData.id.toString()
        }
        // Below, the case where vip is not true and exp is true clears the level images and
        // restores the default label.
        val userData = AppFormats.buildVipStatus(data)
        levelMap = Gson().fromJson<MutableMap<String, String>>(
            (activity as MainActivity?)?.getXbData("level"),
            object : TypeToken<MutableMap<String, String>>() {}.type
        )
        // No subscribed plan: the background comes from the direct_-1 entry, or is blank in the
        // vip/exp case above. home_level is saved with the default label and the method stops
        // here.
        if (groupId.isEmpty()) {
            levelBg = levelMap["direct_-1"] ?: ""
            if(userData["vip"]!=true && userData["exp"]==true) levelBg = ""
            levelMap["levelImg"] = levelBg
            levelMap["levelImg0"] = levelBg
            levelMap["levelName"] = levelName
            (activity as MainActivity?)?.updateXbData("home_level", JsonUtil.gson.toJson(levelMap))
            return
        }
        // gtype becomes the icon of the group whose sid equals the plan's group_id. When no group
        // matches, it stays "direct" and levelIcoMap stays the direct images.
        for(group in planGroups){
            val newKey = "group${group.sid}"
            if(groupId==group.sid){
                levelName = group.title
                // The !! throws when the group's icon has no entry in ImageRoutes.allImages.
                // rebuildUi swallows the exception, so home_level is not written on this pass.
                levelIcoMap = ImageRoutes.allImages[group.icon]!! as Map<String, String>
                gtype = group.icon
                groupsByKey[newKey] = group
            }
        }
        // Example: icon gold with planId 5 reads gold_0 as the background and gold_5 as the image.
        levelBg = levelMap["${gtype}_0"] ?: ""
        var levelImg = levelMap["${gtype}_${planId}"] ?: ""
        if(userData["vip"]!=true && userData["exp"]==true){
            levelName = "无订阅"
            levelBg = ""
            levelImg = ""
        }else if(levelBg.isNotEmpty()){
            // A non-empty stored background acts only as a switch: the shown background is the i0
            // entry of the group's ImageRoutes map.
            levelBg = levelIcoMap["i0"] ?: ""
        }
        // identity check: only the untouched default label is replaced
        if(levelName==="无订阅" && Integer.parseInt(groupId)>0
            &&(userData["vip"]==true || userData["exp"]!=true)){
            levelName = "会员"
        }
        // The three derived entries go into the same map that holds the raw level entries, and the
        // whole map is saved as home_level.
        levelMap["levelImg"] = levelImg
        levelMap["levelImg0"] = levelBg
        levelMap["levelName"] = levelName
        (activity as MainActivity?)?.updateXbData("home_level", JsonUtil.gson.toJson(levelMap))
    }

    /**
     * Each conf is stored under its sid with id blanked. Entries from earlier passes stay unless a
     * new conf has the same sid.
     */
    fun parseConfs(){
        val confsText = (activity as MainActivity?)?.getXbData("plan_conf")
        val configs = JsonUtil.fromJsonList(PlanConf::class.java, confsText)
        if(configs.isNullOrEmpty()) return
        for(config in configs){
            config.id = ""
            confsById[config.sid] = config
        }
    }

    /**
     * Both show and renew go through fixBooleanJson before parsing into PlanVo; plans whose show
     * is false are dropped.
     */
    fun buildPlans(){
        val planText = (activity as MainActivity?)?.getXbData("plan_data")
        if(planText.isNullOrEmpty()) return
        val data = JsonUtil.fromJsonList(
            PlanVo::class.java,
            AppFormats.fixBooleanJson(AppFormats.fixBooleanJson(planText, "show"), "renew")
        )
        if(data.isNullOrEmpty()) return
        val processed = arrayListOf<PlanVo>()
        // Order matters: the first price present becomes the card's default. Example: month_price
        // missing and quarter_price 30.0 give period quarter_price, suffix 季 and price 30.0.
        val priceMap = linkedMapOf(
                Pair("month_price","月"),Pair("quarter_price","季"),
                Pair("half_year_price","半年"), Pair("year_price","年"),
                Pair("two_year_price", "2年"),Pair("three_year_price","3年"),
                Pair("onetime_price","一次"), Pair("reset_price","重置")
        )

        for(vo in data){
            if(!vo.show) continue
            val rawT: MutableList<MutableMap<String, Any?>> = arrayListOf()
            // Every price key maps to 0L. This map becomes planValue unless the plan's conf
            // supplies one.
            val glue = mutableMapOf<String, Long>()
            val plan = JsonUtil.fromJsonMap(JsonUtil.gson.toJson(vo))
            for (key in priceMap.keys) {
                glue[key] = 0L
                val cost = plan[key]
                // Numbers from the untyped map are Double. A negative price leaves that period
                // out, while 0.0 keeps it.
                if (cost != null && (cost as Double) >= 0.0) {
                    val period = priceMap[key]
                    rawT.add(
                        linkedMapOf<String, Any?>(
                            Pair("period", key),
                            Pair("price_num",cost), Pair("price_suf", "$period"))
                    )
                }
            }
            // pps lists the offered periods in priceMap order. A plan with none is kept but marked
            // isBuy false.
            vo.pps = rawT as List<Map<String, Any>>
            if(rawT.isNotEmpty()){
                val defaultPrice = rawT[0]
                vo.isBuy = true
                vo.price_num = defaultPrice["price_num"] as Double
                vo.price_suf = defaultPrice["price_suf"] as String
                vo.period = defaultPrice["period"] as String
            }else{
                vo.isBuy = false
            }
            // group_id is compared with each sid as a string. The last matching key in insertion
            // order sets gtype, such as group2, and gname.
            for(groupKey in groupsByKey.keys){
                val item = groupsByKey[groupKey]
                if(item?.sid==vo.group_id.toString()){
                    vo.gtype = groupKey
                    vo.gname =groupsByKey[groupKey]?.title.toString()
                }
            }
            vo.planValue = glue

            val planId = vo.id.toString()
            val planConf = confsById[planId]
            if(planConf!=null) {
                vo.subTitle = planConf.subTitle

                // Empty tag, planMsg and flagMsg fields are set to "[]" on the conf stored in
                // confsById, so later passes parse them as empty lists.
                if(planConf.tag.isNullOrEmpty())
                    planConf.tag = "[]"
                vo.mytags = JsonUtil.fromJsonList(String::class.java,planConf.tag)

                if(planConf.planMsg.isNullOrEmpty())
                    planConf.planMsg = "[]"
                vo.myccs = JsonUtil.fromJsonList(PlanMsg::class.java, planConf.planMsg)

                if(planConf.flagMsg.isNullOrEmpty())
                    planConf.flagMsg = "[]"
                vo.flags = JsonUtil.fromJsonList(PlanFlag::class.java, planConf.flagMsg)

                if(!planConf.planValue.isNullOrEmpty()){
                    // The conf's planValue JSON replaces the zero-filled map as a whole.
                    val myValue = JsonUtil.gson.fromJson(planConf.planValue, Map::class.java)
                    vo.planValue = myValue as MutableMap<String, Long>
                }
            }
            processed.add(vo)
        }
        // An exception partway through the loop leaves the previous plans list in place.
        plans = processed
    }

    /**
     * The icon is chosen in this order: the built-in drawable for hot, then levelMap "<icon>_0",
     * then the i0 entry of ImageRoutes.allImages for the icon. When none applies, no image is set.
     */
    fun addGroupTab(group: PlanGroup, index:Int){
        val inflater = LayoutInflater.from(activity as MainActivity?)
        val view = inflater.inflate(R.layout.group_tab_item, groupNav, false)
        val textView = view.findViewById<TextView>(R.id.text)
        textView.text = group.title
        val imageView = view.findViewById<ImageView>(R.id.icon_image)
        if(group.icon=="hot"){
            imageView.setImageResource(R.drawable.plan_hot)
        }else{
            val key0 = "${group.icon}_0"
            val bg0pop = levelMap[key0]
            if(!bg0pop.isNullOrEmpty()){
                loadImage(imageView, levelMap[key0].toString())
            }else{
                val m0 = ImageRoutes.allImages
                val menuMap = m0[group.icon] as Map<String, String>?
                if(!menuMap.isNullOrEmpty()){
                    val map0 = m0[group.icon] as Map<String, String>?
                    loadImage(imageView,map0?.get("i0").toString())
                }
            }
        }

        // MultiActionClickListener gets the tab view, its label, the group and code 3.
        view.setOnClickListener(MultiActionClickListener(this, view, textView, group, 3))
        // Only the first tab starts selected with white text and is remembered for rebuildUi.
        if(index==0) {
            view.isSelected = true
            textView.setTextColor(Color.parseColor("#ffffff"))
            selectedGroupView = view
        }
        groupNav.addView(view)
    }

    /**
     * A null group, or empty bgColor and nmColor, falls back to the default color lists.
     */
    fun addPlanCard(vo: PlanVo, group: PlanGroup?) {
        val inflater = LayoutInflater.from(activity as MainActivity?)
        val view = inflater.inflate(R.layout.plan_card, planLayout, false)
        val imageControlLeft: LinearLayout = view.findViewById(R.id.image_control_left)
        val imageControlRight: LinearLayout = view.findViewById(R.id.image_control_right)
        val planSubTitle: TextView = view.findViewById(R.id.subtitle)
        val tagsLayout: FlexboxLayout = view.findViewById(R.id.tags_layout)
        val leftLayout: LinearLayout = view.findViewById(R.id.left_layout)
        val messageLayout: FlexboxLayout = view.findViewById(R.id.plan_card_messages_layout)
        val buttonLayout: LinearLayout = view.findViewById(R.id.action_layout)
        val pricePostfix: TextView = view.findViewById(R.id.action_layout_price_postfix)

        // bgColor and nmColor are JSON arrays of color strings. Background positions are gradient
        // start, gradient end and price suffix text. Text positions are name, subtitle, tag
        // background and tag text.
        val defaultBg = listOf("#f9fafc", "#d4d6d9", "#606266")
        val bgColors = if(group?.bgColor.isNullOrEmpty()) defaultBg
                    else JsonUtil.fromJsonList(String::class.java, group?.bgColor)
        val textDefaultColor = listOf("#000000", "#777777", "#000000", "#ffffff")
        val textColors = if(group?.nmColor.isNullOrEmpty()) textDefaultColor
            else JsonUtil.fromJsonList(String::class.java, group?.nmColor)

        var top_bg = Color.parseColor("#ffffff")
        var bottom_bg = Color.parseColor("#ffffff")
        var action_layout_textColor =Color.parseColor("#000000")
        // empty entries keep the default colors
        if (!bgColors.isNullOrEmpty()) {
            // Each non-empty entry must be a string Color.parseColor accepts, such as #RRGGBB.
            top_bg = if (bgColors[0].isEmpty()) top_bg else Color.parseColor(bgColors[0])
            if (bgColors[1].isNotEmpty()) bottom_bg = Color.parseColor(bgColors[1])
            if (bgColors[2].isNotEmpty()) action_layout_textColor = Color.parseColor(bgColors[2])
        }

        try{
            val gd = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(top_bg, bottom_bg)
            )
            gd.cornerRadius = 20f
            // cornerRadii overrides the uniform radius. The pairs run top-left, top-right,
            // bottom-right, bottom-left, so only the top corners are rounded.
            gd.cornerRadii = floatArrayOf(
                20f, 20f, 20f, 20f,
                0f, 0f, 0f, 0f
            )
            leftLayout.background = gd
        }catch (_:Exception){}

        try{
            // The action button reuses the same gradient with all corners at 10.
            val gd = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(top_bg, bottom_bg)
            )
            gd.cornerRadius = 10f
            buttonLayout.background = gd
        }catch (_:Exception){}

        try{
            pricePostfix.setTextColor(action_layout_textColor)
        }catch (_:Exception){}

        var top_text_nameColor = Color.parseColor("#000000")
        var top_text_subtitleColor = Color.parseColor("#777777")
        var tagsTextColor = Color.parseColor("#ffffff")
        // Tag backgrounds start as the initial black name color until textColors[2] overrides
        // them.
        var tagsBgColor = top_text_nameColor
        if (!textColors.isNullOrEmpty()) {
            val nameColor = if (textColors[0].isEmpty()) top_text_nameColor else Color.parseColor(textColors[0])
            if (textColors[1].isNotEmpty()) top_text_subtitleColor = Color.parseColor(textColors[1])
            if (textColors[2].isNotEmpty()) tagsBgColor = Color.parseColor(textColors[2])
            if (textColors[3].isNotEmpty()) tagsTextColor = Color.parseColor(textColors[3])
            top_text_nameColor = nameColor
        }

        val nameText: TextView = view.findViewById(R.id.name)
        nameText.text = vo.name
        nameText.setTextColor(top_text_nameColor)
        // The default subtitle is written back onto vo, so later reads see it too.
        if(vo.subTitle.isNullOrEmpty()) vo.subTitle = "适用于个人或企业使用"
        planSubTitle.text = vo.subTitle
        planSubTitle.setTextColor(top_text_subtitleColor)
        val priceNumText: TextView = view.findViewById(R.id.price_num)
        // Example: price 30.0 with suffix 季 shows as ¥, then formatPrice(30.0), then /季.
        priceNumText.text = String.format("¥ %s/%s",AppFormats.formatPrice(vo.price_num),vo.price_suf)

        // The right half forwards its taps to the left half, so both halves act through one
        // ClickDispatcher.
        imageControlLeft.setOnClickListener(ClickDispatcher(vo, imageControlLeft,imageControlRight))
        imageControlRight.setOnClickListener { imageControlLeft.performClick() }
        // Tapping the price button passes code 13, this fragment and the plan to
        // ButtonClickListener.
        buttonLayout.setOnClickListener(ButtonClickListener(13, this, vo))

        // Each section is caught on its own, so a failing tag list still leaves messages, flags
        // and the card itself.
        try{addTags(vo, tagsLayout, tagsBgColor, tagsTextColor)}catch (_:Exception){ }
        try{addMessageLines(vo, imageControlLeft)}catch (_:Exception){ }
        try{addFlags(vo, messageLayout)}catch (_:Exception){ }
        planLayout.addView(view)
    }

    /**
     * Tags come from the conf (mytags) first, then vo.tags, then the defaults. The duration checks
     * run in order because 半年 also contains 年. Example: a name containing 半年 yields 183天.
     */
    fun addTags(
        vo: PlanVo,
        tagsLayout: FlexboxLayout,
        tagsBgColor: Int,
        tagsColor: Int
    ) {
        // default tags: duration guessed from the plan name, 4K, device limit
        var _tag: List<String>? = listOf(
            String.format("%s天",
                if (vo.name.contains("季卡")) 92
                else if (vo.name.contains("半年")) 183
                else if (vo.name.contains("年")) 365
                else 31),
            "秒开4K",
            "${vo.device_limit}台+"
        )
        val temp = vo.tags
        if (!vo.mytags.isNullOrEmpty()) _tag = vo.mytags
        else if (!temp.isNullOrEmpty()) _tag = temp
        // Clears the layout before adding, so calling this again does not duplicate tags.
        tagsLayout.removeAllViewsInLayout()
        if (_tag.isNullOrEmpty()) return
        for (cc in _tag) {
            try{
                val inflater = LayoutInflater.from(activity as MainActivity?)
                val view = inflater.inflate(R.layout.plan_card_tags_item, tagsLayout, false)
                val textView = view.findViewById<TextView>(R.id.tag_text)
                textView.text = cc
                // Both gradient ends use the same color, giving a solid pill with radius 50.
                val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,arrayOf(tagsBgColor,tagsBgColor).toIntArray())
                gd.cornerRadius = 50f
                textView.background = gd
                textView.setTextColor(tagsColor)
                tagsLayout.addView(view)
            }catch (ex:Exception){ ex.printStackTrace() }
        }
    }

    /**
     * Each flag's value is loaded as the asset path flags/<value> through loadImage and its cache.
     */
    fun addFlags(vo: PlanVo, parent: FlexboxLayout){
        if (vo.flags.isNullOrEmpty()) return
        for (flag in vo.flags) {
            try {
                val inflater = LayoutInflater.from(activity as MainActivity?)
                val view = inflater.inflate(R.layout.flag_msg_item, parent, false)
                val image = view.findViewById<ImageView>(R.id.icon_image)
                view.findViewById<TextView>(R.id.text).text = flag.name
                loadImage(image, "flags/${flag.value}")
                parent.addView(view)
            }catch(ex:Exception){
                ex.printStackTrace()
            }
        }
    }

    /**
     * When the conf gave no message lines, they are derived from vo.content and kept in vo.myccs
     * for later cards.
     */
    fun addMessageLines(vo: PlanVo, messageLayout: LinearLayout) {
        if (vo.myccs.isNullOrEmpty()) {
            try {
                parseMessageLines(vo)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        if(vo.myccs.isNullOrEmpty()) return
        for (msg in vo.myccs) {
            try {
                val inflater = LayoutInflater.from(activity as MainActivity?)
                val view = inflater.inflate(R.layout.plan_card_messages_item, messageLayout, false)
                val image = view.findViewById<ImageView>(R.id.msg_ico)
                val icoText = view.findViewById<TextView>(R.id.msg_ico_text)
                // Message text is rendered as HTML in legacy mode.
                view.findViewById<TextView>(R.id.text).text = HtmlCompat.fromHtml(msg.cc, HtmlCompat.FROM_HTML_MODE_LEGACY)
                bindIconOrText(image, icoText, msg.ico)
                messageLayout.addView(view)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // Strips HTML from the plan content and splits it into lines; a line containing
    // an emoji uses the first emoji as its icon.
    fun parseMessageLines(vo: PlanVo) {
        if (vo.content.isNullOrEmpty()) return
        // Tags are stripped only when the content contains style or div. Example:
        // "<div>A</div>\n<p>B</p>" becomes "A\nB"; content with neither word keeps its markup.
        if (vo.content?.contains("style") == true || vo.content?.contains("div") == true) {
            vo.content = vo.content?.let {
                // Style blocks and their bodies are removed first. DOT_MATCHES_ALL lets a block
                // span several lines.
                it.replace(Regex("<style.*?</style>", RegexOption.DOT_MATCHES_ALL), "")
                    .replace(Regex("<[^>]+>", RegexOption.DOT_MATCHES_ALL), "")
                    .trim()
            }
        }
        val lines = ArrayList<PlanMsg>()
        for (s in vo.content?.split("\n")!!) {
            // Lines that fail this test are added with an empty icon.
            if (Regex("[\\u203C-\\u3299\\x{1F680}-\\x{1F6FF}\\uD83C\\uDC00-\\uD83C\\uDFFF\\uD83D\\uDC00-\\uD83D\\uDDFF]+").containsMatchIn(s)) {
                // The first \p{Emoji} match that is no digit, # or * becomes the icon, and every
                // occurrence of it is removed from the line. With none the line keeps no icon.
                val emoji = Regex("(?![0-9#*])\\p{Emoji}").find(s)?.value ?: ""
                lines.add(PlanMsg(emoji, s.replace(emoji, "")))
                continue
            }
            lines.add(PlanMsg("", s))
        }
        vo.myccs = lines
    }

    /**
     * Both views are hidden first, so a blank icon shows neither. An icon containing svg and path
     * in any case is drawn as a bitmap; any other non-blank icon is shown as HTML text.
     */
    fun bindIconOrText(ico:ImageView, text: TextView, icon:String) {
        try {
            ico.visibility = View.GONE
            text.visibility = View.GONE
            val base = icon.lowercase(Locale.getDefault())
            if (base.contains("svg") && base.contains("path")) {
                ico.setImageBitmap(AppFormats.renderSvgToBitmap(icon))
                ico.visibility = View.VISIBLE
                return
            }
            if (!icon.isBlank()) {
                text.text = HtmlCompat.fromHtml(icon, HtmlCompat.FROM_HTML_MODE_LEGACY)
                text.visibility = View.VISIBLE
            }
        }catch(ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Expects a data URI of the form data:<type>;base64,<payload>. A value without a comma throws,
     * which loadImage catches. SVG payloads are rendered to a Picture; other image types are
     * decoded as a bitmap.
     */
    fun setBase64Image(img:ImageView, icon:String){
        val x = Base64.decode(icon.split(",")[1], Base64.DEFAULT)
        if(icon.contains("svg+xml")){
            val pic0 = SVG.getFromString(String(x, Charsets.UTF_8)).renderToPicture()
            img.setImageDrawable(PictureDrawable(pic0))
            return
        }
        if(icon.contains("data:image")){
            img.setImageBitmap(BitmapFactory.decodeByteArray(x,0,x.size))
        }
    }

    /**
     * Data URIs skip the cache. Removing "null" covers callers that pass toString() of a missing
     * value. Example: a group with no i0 entry passes "null", which becomes empty and hides the
     * image.
     */
    fun loadImage(img: ImageView, i00: String) {
        val cached = imageCache
        try {
            if(i00.contains("data:image")){
                setBase64Image(img, i00)
                return
            }
            img.visibility = View.VISIBLE
            var i0 = i00.replace("null","")
            if (i0.endsWith("/")) i0 = i0.replaceFirst("/","")
            if(i0.isEmpty()) {
                img.visibility = View.INVISIBLE
                return
            }
            // Cache hits reuse the same Drawable instance across ImageViews.
            if (cached.containsKey(i0)) {
                img.setImageDrawable(cached[i0])
            } else {
                // Reads from the app's assets. A missing asset throws, and the catch leaves the
                // view visible with its previous image.
                val input = (activity as MainActivity?)?.assets?.open(i0)
                val drawable = Drawable.createFromStream(input!!, i0)!!
                cached[i0] = drawable
                img.setImageDrawable(drawable)
                input.close()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Binds the views by hand. missingId tracks the lookup in progress, so the exception names the
     * first required view that is absent. The root must be a LinearLayout.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The refresh listener calls fetchAll directly on the UI thread.
        fun addHeaderAndBody(activity:MainActivity){
            val binding = planBinding ?: return
            progressBar = binding.progress
            planLayout = binding.content as LinearLayout
            groupNav = binding.header as FlexboxLayout
            refreshLayout = binding.refreshContainer as SwipeRefreshLayout

            refreshLayout.setOnRefreshListener { fetchAll(activity) }
        }

        val view: View = inflater.inflate(R.layout.plan_fragment, container, false)
        var missingId = R.id.header
        val header = ViewBindings.findChildViewById<View>(view, R.id.header) as FlexboxLayout?
        if (header != null) {
            missingId = R.id.content
            val content = ViewBindings.findChildViewById<View>(view, R.id.content) as LinearLayout?
            if (content != null) {
                missingId = R.id.progress
                val progress = ViewBindings.findChildViewById<View>(view, R.id.progress) as ProgressBar?
                if (progress != null) {
                    missingId = R.id.refresh_container
                    val refreshContainer = ViewBindings.findChildViewById<View>(view, R.id.refresh_container) as SwipeRefreshLayout?
                    if (refreshContainer != null) {
                        val root = view as LinearLayout
                        planBinding = RefreshBinding(root, header, content, progress, refreshContainer)
                        (activity as MainActivity?)?.let{addHeaderAndBody(it)}
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Resetting these flags makes the next view load its data again through onHiddenChanged.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dataLoaded = false
        userVisible = false
        started = false
        planBinding = null
    }

    /**
     * Data loads once, on the first reveal after start. MainActivityTask with code 4 is posted
     * every time the fragment is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        userVisible = !hidden
        if(!dataLoaded && !hidden && started){
            loadData()
            dataLoaded = true
        }
        val activity = activity as MainActivity?
        if(activity!=null && !hidden) activity.runOnUiThread(MainActivityTask(activity, 4))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The plan is stored under home_to_plan_vo before the single CheckoutFragment is shown, so it
     * can read the plan when it opens.
     */
    fun openOrderPage(vo:PlanVo){
        if(createOrderFragment==null) {
            createOrderFragment = CheckoutFragment()
        }
        (activity as MainActivity?)?.updateXbData("home_to_plan_vo", JsonUtil.gson.toJson(vo))
        (activity as MainActivity?)?.showFragment(createOrderFragment!!, this,"FF_my_order_create")
    }

}
