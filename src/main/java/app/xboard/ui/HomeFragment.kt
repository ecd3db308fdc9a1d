/*
 * Drives the home screen of a libbox-based client: it builds the view binding, restores the chosen
 * node and routing mode, shows traffic usage, and shows the chosen node's latency and flag. It
 * also runs the node list panel and the swipe gestures between tabs. Node options come from a
 * subscription response whose outbounds become OptionsVo entries. These are cached as JSON in the
 * preferences file named by prefsName and mirrored by label into selectedOptions. Flag icons are
 * matched by name patterns in a flag table and loaded from assets, with paths and drawables cached
 * per fragment. onCreateView must run before loadData, bindLatency or the panel helpers, because
 * they rely on binding, optionsPanel and selectedNameView; onDestroyView clears binding and resets
 * the lazy-load flags so the next view reloads.
 */
package app.xboard.ui

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.OptionsVo
import com.xb.xboardnext.web.ApiClient

import app.binding.HomeBinding
import app.ui.NoOpRunnable
import app.ui.MainActivityTask
import app.util.ApiEndpoints
import app.util.MapUtils

import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.utils.CommandClient
import io.nekohasekai.sfa.utils.HTTPClient

import java.io.InputStream
import java.util.Date

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lazily loaded fragment whose layout is inflated by hand in onCreateView, which also wires every
 * listener; loadData is only started once the view and activity exist.
 */
class HomeFragment : LazyLoadFragment(R.layout.activity_home2) {
    /**
     * Set at the end of a successful onCreateView and cleared in onDestroyView; methods that reach
     * views check it first and quietly do nothing when it is null.
     */
    var binding: HomeBinding? = null
    @JvmField
    var selectedNameView: TextView? = null
    /**
     * The sliding node list panel; its visibility decides whether refreshList redraws the list or
     * only saves it.
     */
    var optionsPanel: LinearLayout? = null
    var optionsList: ListView? = null
    /**
     * Start point of the current gesture, recorded on ACTION_DOWN and read by the later MOVE and
     * UP events of the same gesture.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Becomes true once a horizontal move passes a third of swipeThreshold, and is reset on DOWN
     * and at the end of a drag; only while it is true does the view follow the finger.
     */
    private var isDragging = false
    /**
     * Name of the preferences file passed to getSharedPres; every cached option list, flag table
     * and subscription URL in this class is read from or written to this one file.
     */
    val prefsName = "0"
    /**
     * Both command clients are built when the fragment is constructed, using the fragment's
     * lifecycleScope, and are disconnected in onDestroyView.
     */
    @JvmField
    val statusClient = CommandClient(
        lifecycleScope, 
        CommandClient.ConnectionType.Status, 
        ServiceCommandHandler(this)
    )

    @JvmField
    val clashModeClient = CommandClient(
        lifecycleScope, 
        CommandClient.ConnectionType.ClashMode, 
        ClashModeHandler(this)
    )

    /**
     * Fallback node name, used when nothing is stored for the selection or the stored name matches
     * no loaded option.
     */
    val autoLabel = "自动选择"
    var selectedName = ""
    @JvmField
    var selectedMode = "Rule"
    /**
     * Preference key holding the options list as JSON; it is written after every fetch, after
     * every loadOptions pass, and when the closed panel is refreshed.
     */
    val optionsKey = "home_options"
    /**
     * Preference key holding the last subscription URL that returned an outbounds list; it is
     * reused until loadOptions decides to rebuild the URL.
     */
    val subListKey = "home_subList"
    private val subscribeKey = "home_subscribe"
    /**
     * Parsing the literal empty JSON array always yields an empty list; the fallback covers a null
     * result.
     */
    var options: ArrayList<OptionsVo> = Gson().fromJson<ArrayList<OptionsVo>>("[]", OptionsListType().type) ?: ArrayList()
    /**
     * Options keyed by label, so the selected node's latency and flag can be found by name in
     * bindLatency.
     */
    var selectedOptions = HashMap<String, OptionsVo>()
    /**
     * Drawables keyed by asset path with its leading slash removed, so each flag image is decoded
     * from assets at most once per fragment instance.
     */
    private val imageCache = HashMap<String, Drawable>()
    /**
     * Flag paths keyed by the raw node name; it is filled only when a pattern matches, and an
     * entry may hold the empty string when the matching flag has no value.
     */
    private val flagCache = HashMap<String, String>()
    var loaded = true
    /**
     * Horizontal drag distance in pixels that counts as a full swipe; because the division is
     * integer, a drag starts at 20 pixels and a fast half swipe needs more than 30.
     */
    private val swipeThreshold = 60
    /**
     * Compared with dx divided by elapsed milliseconds in handleSwipe, so its unit is pixels per
     * millisecond.
     */
    private val flingVelocity = 500f

    /**
     * The override has an empty body, so no view setup happens here; all of it is done in
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = Unit

    /**
     * Lazy-load entry point: it exits when the fragment is detached or has no binding, and
     * otherwise runs activityUiCoroutine on the IO dispatcher.
     */
    override fun loadData() {
        val activity = this.activity as MainActivity? ?: return
        if (binding == null) return
        lifecycleScope.launch(Dispatchers.IO) { activityUiCoroutine(activity, this@HomeFragment) }
    }

    /**
     * Redraws the node list when the panel is visible and saves the options when it is hidden,
     * each on the UI thread; a null context does nothing in either branch.
     */
    fun refreshList(context: MainActivity?) {
        if (optionsPanel?.visibility != View.GONE && context != null) {
            context.runOnUiThread(OptionsLoadRunnable(this, context))
        } else context?.runOnUiThread {
            // Closed, the list is not redrawn, but the latencies measured meanwhile are saved, as
            // opening the panel reloads the saved list.
            context.getSharedPres(prefsName)?.edit()?.putString(optionsKey, Gson().toJson(options))?.apply()
        }
    }

    /**
     * Maps a node name to a flag asset path such as "/flags/<value>", or to the empty string when
     * no pattern matches. Example: "IEPL｜HK 01" becomes "#IEPL｜HK 01", then "#｜HK 01", then "HK
     * 01". With no ASCII bar present, the country part is the whole text before the first
     * full-width bar. Any remark pattern contained in that part, such as "HK", selects the flag.
     * "US|A" instead gives the country part "US".
     */
    fun resolveFlagPath(flags: List<Map<String, Any?>>?, name: String): String? {
        // A cached answer is returned even when it is the empty string, so a matched flag that has
        // no value is never searched again.
        if (flagCache.containsKey(name)) {
            return flagCache[name]
        }
        var cleanName = name
        // Prefixing "#" lets the marker, once the IEPL text is removed, be stripped as the "#｜" or
        // "#|" pair together with the separator that followed it.
        if (cleanName.startsWith("IEPL") || cleanName.startsWith("iepl")) {
            cleanName = "#$cleanName"
        }
        cleanName = cleanName.replace("IEPL", "").replace("iepl", "").replace("#｜", "").replace("#|", "").replace("｜｜", "").replace("||", "")
        val parts = cleanName.split("｜")
        // An ASCII bar takes precedence over the full-width bar when choosing the country part.
        val country = if (cleanName.contains('|')) cleanName.split("|").get(0) else parts.get(0)
        
        // An empty country part returns at once and is not cached, so the same name is parsed
        // again on the next call.
        if (country.length == 0) return ""
        
        // The flag table must not be null here; loadFlags always supplies one.
        for (flag in flags!!) {
            val remark = flag["remark"] as CharSequence?
            if (remark != null && remark.length != 0 && !flagCache.containsKey(name)) {
                try {
                    // Each remark is itself a JSON object string; its "name" field is converted
                    // back to JSON and then read as a list of patterns. A malformed remark is only
                    // logged, and the search moves on to the next flag.
                    val remarkMap = Gson().fromJson<Map<String, Any?>>(flag["remark"] as String, StringObjectMapType().type)
                    val names = Gson().fromJson<List<String>>(Gson().toJson(remarkMap["name"]), StringListType().type)
                    for (pattern in names) {
                        // The first pattern, in table order, that appears inside the country part
                        // wins; later flags are not checked.
                        if (country.contains(pattern) && !flagCache.containsKey(name)) {
                            val value = flag["value"] as CharSequence?
                            flagCache[name] = if (value != null && value.length != 0) "/flags/${flag["value"] as String}" else ""
                            return flagCache[name].toString()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        
        // Reached only when nothing matched, so this normally yields the empty string, and the
        // miss is not cached.
        val cached = flagCache[name]
        return if (cached != null && cached.length != 0) cached else ""
    }

    /**
     * Reads the flag table from the "home_flags" preference and falls back to the bundled
     * data/flags.json asset when the stored list is empty.
     */
    fun loadFlags(prefs: SharedPreferences?): List<Map<String, Any?>> {
        var flags = Gson().fromJson<List<Map<String, Any?>>>(prefs?.getString("home_flags", "[]"), StringMapListType().type)
        if (flags.isEmpty()) {
            flags = Gson().fromJson<List<Map<String, Any?>>>((activity as MainActivity?)?.readAssetsTxt("data/flags.json"), StringMapListTypeAlt().type)
        }
        return flags!!
    }

    /**
     * Requests subscription details only when the activity has a non-empty base URL; the reply
     * goes to ResponseCallback, together with the current time and the fixed type 2.
     */
    fun loadSubscribeInfo() {
        val hostUrl = (activity as MainActivity?)?.getUrl()
        if (hostUrl == null || hostUrl.length == 0) {
            return
        }
        ApiClient.getJson(
            String.format(ApiEndpoints.getSubscribeUrl, (activity as MainActivity?)?.getUrl()), 
            ResponseCallback(Date().time, this, 2)
        )
    }

    /**
     * Returns whether the touch is consumed. DOWN passes through the caller's consumed value. MOVE
     * consumes only while dragging. UP or CANCEL after a drag switches tabs or springs back. A
     * move counts only when it is mostly horizontal and longer than 10 pixels. Example: dx of -150
     * on a 600 pixel view sets translationX to -150 and alpha to 0.75.
     */
    fun handleSwipe(event: MotionEvent, targetView: View, consumed: Boolean): Boolean {
        // The status bar colour is set on every touch event, not only when a gesture starts.
        val context = activity as MainActivity?
        context?.setStatusBarColor(R.color.black, true)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
                isDragging = false
                return consumed
            }

            MotionEvent.ACTION_MOVE -> {
                val now = event.x
                val dy = event.y - touchStartY
                val dx = now - touchStartX

                if (abs(dx) > abs(dy) && abs(dx) > 10f) {
                    if (abs(dx) > swipeThreshold / 3 && !isDragging) {
                        isDragging = true
                    }

                    if (isDragging) {
                        when {
                            dx > 0 -> {
                                targetView.translationX = dx
                                targetView.alpha = 1 - abs(dx) / targetView.width
                                return true
                            }

                            dx < 0 -> {
                                targetView.translationX = dx
                                targetView.alpha = 1 - abs(dx) / targetView.width
                                return true
                            }
                        }
                    }
                }
                // Vertical or short moves are not consumed, so the parent can still scroll.
                return false
            }

            // A drag to the right clicks the left tab and a drag to the left clicks the right tab.
            // With swipeThreshold 60, dx 70 clicks the left tab and dx -70 clicks the right one.
            // dx 40 springs back unless its velocity exceeds flingVelocity. The velocity check
            // applies only to rightward drags.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    val dx = event.x - touchStartX
                    // Velocity is in pixels per millisecond, measured from the original DOWN time
                    // to this event.
                    val velocity = dx / (event.eventTime - event.downTime)
                    var handled = true

                    when {
                        dx > swipeThreshold || (dx > swipeThreshold / 2 && velocity > flingVelocity) -> {
                            binding?.leftTabText?.performClick()
                        }

                        dx < -swipeThreshold -> binding?.rightTabText?.performClick()
                        else -> {
                            restoreView(targetView)
                            // On spring-back the result falls back to the caller's consumed value
                            // rather than true.
                            handled = consumed
                        }
                    }
                    // Cleared on every UP or CANCEL that ends a drag, so the next gesture starts
                    // fresh.
                    isDragging = false
                    return handled
                }
                return false
            }
        }
        return false
    }

    /**
     * Hides the options panel only when it is not already GONE, so repeated calls while it is
     * hidden do nothing.
     */
    fun hidePanel() {
        if (optionsPanel?.visibility != View.GONE) {
            // The panel slides down by its own height over 300 ms, and AnimationCallback (type 0)
            // handles what happens when the animation ends.
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f
            ).apply {
                duration = 300
                setAnimationListener(AnimationCallback(this@HomeFragment, 0))
                optionsPanel?.startAnimation(this)
                // The MainActivityTask with type 4 is posted when the animation starts, not when
                // it ends.
                val mainActivity = activity as MainActivity?
                mainActivity?.runOnUiThread(MainActivityTask(mainActivity, 4))
            }
        }
    }

    /**
     * Uses the activity's stored "subscribe" JSON when present and otherwise requests it. Negative
     * download or upload counts are skipped. Example: transfer_enable 100, d 30 and u 10 give 40
     * used, shown as used over total. The bar shows the remaining share, (100 - 40) / 100 * 100 =
     * 60, clamped at 0 once usage exceeds the limit.
     */
    fun updateTrafficUsage() {
        val activity = this.activity as MainActivity?
        val subscribeData = activity?.getXbData("subscribe")
        val isEmpty = subscribeData == null || subscribeData.length == 0
        if (isEmpty) {
            loadSubscribeInfo()
        } else {
            val subscribeMap = Gson().fromJson<Map<String, Any?>>(subscribeData, StringObjectMapTypeSecond().type)
            // Gson reads JSON numbers in a map as Double, so these casts require all three fields
            // to be present and numeric.
            val transferEnable = subscribeMap["transfer_enable"] as Double
            val downloadBytes = subscribeMap["d"] as Double
            val uploadBytes = subscribeMap["u"] as Double
            
            var totalUsed = 0.0
            if (downloadBytes >= 0.0) {
                totalUsed += downloadBytes
            }
            if (uploadBytes >= 0.0) {
                totalUsed += uploadBytes
            }

            val usageText = "<b>${Libbox.formatBytes(totalUsed.toLong())}</b> / ${Libbox.formatBytes(transferEnable.toLong())}"
            binding?.subtitleView?.text = HtmlCompat.fromHtml(usageText, HtmlCompat.FROM_HTML_MODE_LEGACY)
            
            val percentage = (transferEnable - totalUsed) / transferEnable * 100
            val progress = if (percentage < 0.0) 0.0 else percentage
            binding?.progress?.progress = progress.toInt()
        }
    }

    /**
     * Loads cached options and, when there are none and the user has a token, fetches them from
     * the subscription. Each option's selection flag and flag icon are then refreshed, latency
     * checks are started where needed, the list is saved and redrawn. With no token, or if nothing
     * could be loaded, the activity is given a NoOpRunnable of type 1 instead.
     */
    fun loadOptions(activity: MainActivity) {
        val prefs = activity.getSharedPres(prefsName)
        options = Gson().fromJson<ArrayList<OptionsVo>>(prefs?.getString(optionsKey, "[]"), OptionsVoListType().type) ?: ArrayList()
        val flags = loadFlags(prefs)
        // When isXiao is true, a fixed suffix is put into the subscription URL, and a stored URL
        // that lacks it is rebuilt from ApiEndpoints.subscribeUrl with the base URL, the suffix
        // and the login token.
        val clashString = if (activity.isXiao()) "%201.12.14" else ""
        var subscribeUrl = prefs?.getString(subListKey, "")
        if (subscribeUrl == null || subscribeUrl.length == 0 || 
            (activity.isXiao() && !subscribeUrl.contains(clashString))) {
            subscribeUrl = String.format(
                ApiEndpoints.subscribeUrl, 
                activity.getUrl(), 
                clashString,
                activity.loginVo?.token
            )
        }
        
        // The list is redrawn empty before the fetch so the panel reflects the cleared state; the
        // fetch here runs on the calling thread and does not redraw by itself.
        if (options.isEmpty()) {
            refreshList(activity)
            if (activity.loginVo?.token != null && activity.loginVo?.token?.length != 0) {
                fetchSubscribeOptions(subscribeUrl, flags, false)
            } else {
                (this.activity as MainActivity?)?.runOnUiThread(
                    NoOpRunnable(1)
                )
                return
            }
        }

        if (options.isNotEmpty()) {
            for (option in options) {
                option.selected = selectedName == option.label
                val currentSrc = option.imgSrc
                // Only entries whose image path is empty or lacks "png" are re-resolved, so paths
                // that already point to an image are kept.
                if (currentSrc.length == 0 || !currentSrc.contains("png")) {
                    val resolvedPath = resolveFlagPath(flags, option.label).toString()
                    option.imgSrc = resolvedPath
                }
                // Latency is measured again for any value outside 1 to 500: 999 marks a node not
                // yet measured and negatives mark a timeout. So 120 is kept, while 999, 0 or -1
                // trigger a new check on the IO dispatcher.
                if (option.num <= 0 || option.num > 500) {
                    lifecycleScope.launch(Dispatchers.IO) { serverNumberCoroutine(option, this@HomeFragment, activity) }
                }
                // Re-keying by label overwrites any restored entry with the same name, so
                // selectedOptions follows the freshest data.
                selectedOptions[option.label] = option
            }

            lifecycleScope.launch(Dispatchers.IO) { loadPrefsCoroutine(activity, prefs, this@HomeFragment) }

            if (prefs != null) {
                val editor = prefs.edit()
                editor.putString(optionsKey, Gson().toJson(options))
                editor.apply()
            }

            refreshList(activity)
            return
        }

        // Reached when the fetch produced no options, for example when the response had no
        // outbounds.
        refreshList(activity)
        (this.activity as MainActivity?)?.runOnUiThread(
            NoOpRunnable(1)
        )
    }

    /**
     * Shows the given option's latency and flag in the header, or a grey placeholder with the
     * selected name when the option is null. Latency 999 shows "-" in green, a negative value
     * shows the fixed timeout text in red, and any other value shows e.g. "85ms" in green. Any
     * failure while loading the image is logged and leaves the flag as it was.
     */
    fun bindLatency(option: OptionsVo?) {
        val b = binding ?: return
        val flagIcon = b.flagIcon
        val latencyIcon = b.latencyIcon
        val latencyText = b.latencyText
        var inputStream: InputStream? = null
        
        if (option != null) {
            try {
                // Stored paths may contain the literal text "null" from string building, and asset
                // paths must not start with a slash, so "/flags/x.png" becomes "flags/x.png".
                var imgSrc = option.imgSrc.replace("null", "")
                if (imgSrc.startsWith("/")) {
                    imgSrc = imgSrc.replaceFirst("/", "")
                }
                
                val num = option.num
                var color = Color.parseColor("#00c385")
                
                if (num != 999) {
                    if (num < 0) {
                        color = Color.parseColor("#ec0000")
                    } else {
                        color = Color.parseColor("#00c385")
                    }
                }
                
                val text = if (num < 0) "超时" else {
                    if (num == 999) "-" else "${num}ms"
                }
                
                latencyText.text = text
                latencyText.setTextColor(color)
                latencyIcon.setColorFilter(color)
                flagIcon.visibility = View.VISIBLE
                
                // The cache is checked before the empty-path test, and the latency colours are
                // already applied by this point on every path.
                if (imageCache.containsKey(imgSrc)) {
                    flagIcon.setImageDrawable(imageCache[imgSrc])
                    return
                }
                if (imgSrc.length == 0) {
                    flagIcon.visibility = View.INVISIBLE
                    return
                }
                val assets = (activity as MainActivity?)?.assets
                if (assets != null) {
                    inputStream = assets.open(imgSrc)
                }
                // The asset stream is required here; a missing activity or a missing asset throws
                // and ends in the catch block.
                val imageDrawable = BitmapDrawable(
                    requireContext().resources, 
                    inputStream!!
                )
                imageCache[imgSrc] = imageDrawable
                flagIcon.setImageDrawable(imageDrawable)
                inputStream.close()
                return
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }

        val color = Color.parseColor("#cccccc")
        selectedNameView?.text = selectedName
        flagIcon.setImageDrawable(null)
        flagIcon.visibility = View.INVISIBLE
        latencyText.text = ""
        latencyText.setTextColor(color)
        latencyIcon.setColorFilter(color)
    }

    /**
     * Builds the options list from a subscription response's outbounds. The cached
     * "home_sub_content" is used unless it is blank or the activity flags "open_home"; otherwise
     * the URL is fetched on the calling thread. The URL is remembered and the list is saved only
     * when an outbounds list is present. If it is missing, the existing options are left
     * untouched.
     */
    private fun fetchSubscribeOptions(subscribeUrl: String, flags: List<Map<String, Any?>>?, updateUi: Boolean) {
        // The subscription URL carries the login token, so only its host is logged.
        Log.i(HomeFragment::class.simpleName, "===订阅地址=${Uri.parse(subscribeUrl).host}")
        val activity = this.activity as MainActivity?
        val prefs = activity?.getSharedPres(prefsName)
        val cachedContent = prefs?.getString("home_sub_content", "")
        
        var responseText: String? = cachedContent
        if (cachedContent == null || cachedContent.isBlank() || 
            (this.activity as MainActivity?)?.openFrag?.get("open_home") == true) {
            HTTPClient().use { client ->
                responseText = client.getString(subscribeUrl)
            }
        }

        val responseMap = Gson().fromJson<Map<String, Any?>>(responseText, StringObjectMapTypeThird().type)
        val outbounds = responseMap["outbounds"] as? List<*>
        
        if (outbounds != null) {
            if (prefs != null) {
                val editor = prefs.edit()
                editor.putString(subListKey, subscribeUrl)
                editor.apply()
            }
            
            // Clearing before the loop means the new list replaces, rather than merges with, the
            // old one.
            options.clear()
            
            for (item in outbounds) {
                val map = item as? Map<*, *>
                val label = map?.get("tag") as String
                
                // Tags containing any of the three fixed phrases are dropped and never become
                // selectable nodes.
                if (!label.contains("剩余流量") && 
                    !label.contains("重置剩余") && 
                    !label.contains("套餐到期")) {
                    
                    val itemMap = item as Map<String, Any?>
                    val address = MapUtils.server(itemMap) as String
                    val port = (MapUtils.serverPort(itemMap) as Number).toInt()
                    
                    // Entries with a blank server address or a port that is not positive are
                    // skipped. Each kept entry starts at latency 999, meaning not yet measured,
                    // and is selected only if its label equals the name currently shown.
                    if (!address.isBlank() && port > 0) {
                        val option = OptionsVo(
                            label, 
                            label, 
                            address, 
                            address, 
                            port, 
                            resolveFlagPath(flags, label).toString(), 
                            999, 
                            selectedNameView?.text == label
                        )
                        options.add(option)
                    }
                }
            }

            if (prefs != null) {
                val editor = prefs.edit()
                val json = Gson().toJson(options)
                editor.putString(optionsKey, json)
                editor.apply()
            }

            if (updateUi) {
                refreshList(this.activity as MainActivity?)
            }
        }
    }

    /**
     * Inflates the layout and looks up each required child by id, then builds HomeBinding. It
     * restores the stored node, mode and selection map, and wires the spinner, the three mode
     * tabs, the swipe handlers and the panel buttons. If any lookup fails, control leaves the run
     * block and a NullPointerException names the missing resource.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_home2, container, false)
        // Holds the id of the lookup in progress, so after an early exit from run it names the
        // view that was not found.
        var missingId: Int
        // Every required child view is looked up; the first missing one is reported by its id.
        run {
            missingId = 2131296369
            val titleView = ViewBindings.findChildViewById<View>(view, 2131296369) as TextView? ?: return@run
            missingId = 2131296370
            val subtitleView = ViewBindings.findChildViewById<View>(view, 2131296370) as TextView? ?: return@run
            missingId = 2131296372
            val captionView = ViewBindings.findChildViewById<View>(view, 2131296372) as TextView? ?: return@run
            missingId = 2131296398
            val nodePanel = ViewBindings.findChildViewById<View>(view, 2131296398) as LinearLayout? ?: return@run
            missingId = 2131296424
            val cardView = ViewBindings.findChildViewById<View>(view, 2131296424) as MaterialCardView? ?: return@run
            missingId = 2131296425
            val recyclerView = ViewBindings.findChildViewById<View>(view, 2131296425) as RecyclerView? ?: return@run
            missingId = 2131296588
            val profilePanel = ViewBindings.findChildViewById<View>(view, 2131296588) as ImageView? ?: return@run
            missingId = 2131296589
            val infoText = ViewBindings.findChildViewById<View>(view, 2131296589) as TextView? ?: return@run
            missingId = 2131296590
            val nameText = ViewBindings.findChildViewById<View>(view, 2131296590) as TextView? ?: return@run
            missingId = 2131296591
            val closeButton = ViewBindings.findChildViewById<View>(view, 2131296591) as LinearLayout? ?: return@run
            missingId = 2131296592
            val latencyText = ViewBindings.findChildViewById<View>(view, 2131296592) as TextView? ?: return@run
            val rootLayout = view as CoordinatorLayout
            missingId = 2131296594
            val flagIcon = ViewBindings.findChildViewById<View>(view, 2131296594) as ImageView? ?: return@run
            missingId = 2131296595
            val headerPanel = ViewBindings.findChildViewById<View>(view, 2131296595) as LinearLayout? ?: return@run
            missingId = 2131296596
            val latencyIcon = ViewBindings.findChildViewById<View>(view, 2131296596) as ImageView? ?: return@run
            missingId = 2131296597
            val menuIcon = ViewBindings.findChildViewById<View>(view, 2131296597) as ImageView? ?: return@run
            missingId = 2131296598
            val spinnerMode = ViewBindings.findChildViewById<View>(view, 2131296598) as Spinner? ?: return@run
            missingId = 2131296599
            // Some lookups keep no reference; these views are only required to exist.
            ViewBindings.findChildViewById<View>(view, 2131296599) as TextView? ?: return@run
            missingId = 2131296600
            ViewBindings.findChildViewById<View>(view, 2131296600) as ImageView? ?: return@run
            missingId = 2131296616
            val secondTabIcon = ViewBindings.findChildViewById<View>(view, 2131296616) as ImageView? ?: return@run
            missingId = 2131296617
            val thirdTabIcon = ViewBindings.findChildViewById<View>(view, 2131296617) as ImageView? ?: return@run
            missingId = 2131296618
            val firstTabIcon = ViewBindings.findChildViewById<View>(view, 2131296618) as ImageView? ?: return@run
            missingId = 2131296619
            val secondTabLayout = ViewBindings.findChildViewById<View>(view, 2131296619) as LinearLayout? ?: return@run
            missingId = 2131296620
            val thirdTabLayout = ViewBindings.findChildViewById<View>(view, 2131296620) as LinearLayout? ?: return@run
            missingId = 2131296621
            val firstTabLayout = ViewBindings.findChildViewById<View>(view, 2131296621) as LinearLayout? ?: return@run
            missingId = 2131296622
            val secondTabText = ViewBindings.findChildViewById<View>(view, 2131296622) as TextView? ?: return@run
            missingId = 2131296623
            val thirdTabText = ViewBindings.findChildViewById<View>(view, 2131296623) as TextView? ?: return@run
            missingId = 2131296624
            val firstTabText = ViewBindings.findChildViewById<View>(view, 2131296624) as TextView? ?: return@run
            missingId = 2131296656
            val vpnIcon = ViewBindings.findChildViewById<View>(view, 2131296656) as ImageView? ?: return@run
            missingId = 2131296682
            val vpnKey = ViewBindings.findChildViewById<View>(view, 2131296682) as ImageView? ?: return@run
            missingId = 2131296683
            val keyLabel = ViewBindings.findChildViewById<View>(view, 2131296683) as LinearLayout? ?: return@run
            missingId = 2131296680
            val optionsListView = ViewBindings.findChildViewById<View>(view, 2131296680) as ListView? ?: return@run
            missingId = 2131296689
            val optionsPanelLayout = ViewBindings.findChildViewById<View>(view, 2131296689) as LinearLayout? ?: return@run
            missingId = 2131296798
            ViewBindings.findChildViewById<View>(view, 2131296798) as ImageView? ?: return@run
            missingId = 2131296799
            ViewBindings.findChildViewById<View>(view, 2131296799) as ImageView? ?: return@run
            missingId = 2131296800
            ViewBindings.findChildViewById<View>(view, 2131296800) as ImageView? ?: return@run
            missingId = 2131296801
            ViewBindings.findChildViewById<View>(view, 2131296801) as ImageView? ?: return@run
            missingId = 2131296833
            val emptyIcon = ViewBindings.findChildViewById<View>(view, 2131296833) as ImageView? ?: return@run
            missingId = 2131296878
            val progress = ViewBindings.findChildViewById<View>(view, 2131296878) as ProgressBar? ?: return@run
            missingId = 2131297004
            ViewBindings.findChildViewById<View>(view, 2131297004) as MaterialCardView? ?: return@run
            missingId = 2131297005
            ViewBindings.findChildViewById<View>(view, 2131297005) as SwitchMaterial? ?: return@run
            missingId = 2131297091
            ViewBindings.findChildViewById<View>(view, 2131297091) as TextView? ?: return@run
            missingId = 2131297140
            val leftTabLayout = ViewBindings.findChildViewById<View>(view, 2131297140) as LinearLayout? ?: return@run
            missingId = 2131297141
            val leftTabText = ViewBindings.findChildViewById<View>(view, 2131297141) as TextView? ?: return@run
            missingId = 2131297142
            val rightTabLayout = ViewBindings.findChildViewById<View>(view, 2131297142) as LinearLayout? ?: return@run
            missingId = 2131297143
            val rightTabText = ViewBindings.findChildViewById<View>(view, 2131297143) as TextView? ?: return@run
            missingId = 2131297144
            val tabSwitchLayout = ViewBindings.findChildViewById<View>(view, 2131297144) as LinearLayout? ?: return@run

            // rootLayout is passed twice, once as the binding root and once as homeLayout.
            val newBinding = HomeBinding(
                rootLayout, titleView, subtitleView, captionView, nodePanel, cardView, recyclerView,
                profilePanel, infoText, nameText, closeButton, latencyText, rootLayout, flagIcon,
                headerPanel, latencyIcon, menuIcon, spinnerMode, secondTabIcon, thirdTabIcon,
                firstTabIcon, secondTabLayout, thirdTabLayout, firstTabLayout, secondTabText,
                thirdTabText, firstTabText, vpnIcon, vpnKey, keyLabel, optionsListView,
                optionsPanelLayout, emptyIcon, progress, leftTabLayout, leftTabText, rightTabLayout,
                rightTabText, tabSwitchLayout
            )
            binding = newBinding

            val activity = this.activity as MainActivity?
            if (activity != null) {
                val b = binding
                if (b != null) {
                    val homeLayout = b.homeLayout
                    val selectedNameText = activity.getXbData("selectName")
                    if (selectedNameText != null && selectedNameText.length != 0) {
                        selectedName = selectedNameText
                    }

                    // An empty stored name falls back to autoLabel before the options are
                    // compared.
                    val needsAuto = selectedName.length == 0
                    if (needsAuto) {
                        selectedName = autoLabel
                    }

                    val selectedModeValue = activity.getXbData("selectMode")
                    if (selectedModeValue != null && selectedModeValue.length != 0) {
                        selectedMode = selectedModeValue
                    }

                    b.emptyIcon.visibility = View.INVISIBLE
                    activity.rotateAnimation

                    // Observing with viewLifecycleOwner ties the status observer to this view, so
                    // it stops when the view is destroyed.
                    activity.statusState.observe(
                        viewLifecycleOwner, 
                        LiveDataCallbackAdapter(StatusUpdateHandler(
                            b, 
                            this, 
                            b.emptyIcon, 
                            b.menuIcon, 
                            activity
                        ))
                    )

                    val avatarClickListener = ActionClickListener(
                        activity, 
                        this, 
                        b, 
                        b.menuIcon, 
                        b.emptyIcon,
                        0
                    )
                    b.profilePanel.setOnClickListener(avatarClickListener)

                    // Usage is filled in as soon as the view exists and refreshed again each time
                    // the fragment is shown.
                    updateTrafficUsage()

                    val modesList = arrayListOf(
                        getString(R.string.mode_rule), getString(R.string.mode_direct), getString(R.string.mode_global)
                    )
                    val spinnerAdapter = MenuAdapter(
                        activity, 
                        android.R.layout.simple_spinner_item, 
                        modesList,
                        4
                    )
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    b.spinnerMode.setAdapter(spinnerAdapter)
                    b.spinnerMode.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                    b.spinnerMode.setOnItemSelectedListener(ModeSpinnerListener(
                        spinnerAdapter, 
                        activity, 
                        modesList, 
                        this
                    ))
                    // Passing false selects the first mode without animation.
                    b.spinnerMode.setSelection(0, false)

                    // Each mode tab's listener gets its own layout, icon and text first, followed
                    // by the other two tabs, plus its index 0, 1 or 2.
                    val firstTabClickListener = ModeTabClickListener(
                        this, 
                        b.firstTabLayout, 
                        b.firstTabIcon, 
                        b.firstTabText, 
                        activity, 
                        b.secondTabLayout, 
                        b.secondTabIcon, 
                        b.secondTabText, 
                        b.thirdTabLayout, 
                        b.thirdTabIcon, 
                        b.thirdTabText,
                        0
                    )
                    b.firstTabLayout.setOnClickListener(firstTabClickListener)

                    val secondTabClickListener = ModeTabClickListener(
                        this, 
                        b.secondTabLayout, 
                        b.secondTabIcon, 
                        b.secondTabText, 
                        activity, 
                        b.firstTabLayout, 
                        b.firstTabIcon, 
                        b.firstTabText, 
                        b.thirdTabLayout, 
                        b.thirdTabIcon, 
                        b.thirdTabText, 
                        1
                    )
                    b.secondTabLayout.setOnClickListener(secondTabClickListener)

                    val thirdTabClickListener = ModeTabClickListener(
                        this, 
                        b.thirdTabLayout, 
                        b.thirdTabIcon, 
                        b.thirdTabText, 
                        activity, 
                        b.firstTabLayout, 
                        b.firstTabIcon, 
                        b.firstTabText, 
                        b.secondTabLayout, 
                        b.secondTabIcon, 
                        b.secondTabText, 
                        2
                    )
                    b.thirdTabLayout.setOnClickListener(thirdTabClickListener)
                    // Clicking the first tab programmatically applies its highlight at start-up.
                    b.firstTabLayout.performClick()

                    // The touch listener indexes run opposite to the tab order: the third tab gets
                    // 0 and the first gets 2.
                    val thirdTabTouchListener = ListTouchListener(this, b, 0)
                    b.thirdTabLayout.setOnTouchListener(thirdTabTouchListener)

                    val secondTabTouchListener = ListTouchListener(this, b, 1)
                    b.secondTabLayout.setOnTouchListener(secondTabTouchListener)

                    val firstTabTouchListener = ListTouchListener(this, b, 2)
                    b.firstTabLayout.setOnTouchListener(firstTabTouchListener)

                    selectedNameView = b.nameText
                    this.optionsPanel = b.optionsPanel
                    optionsList = b.optionsListView
                    
                    val prefs = activity.getSharedPres(prefsName)
                    // The options list is read from preferences again here, separate from
                    // loadOptions, so the saved selection can be checked against it before any
                    // fetch.
                    options = Gson().fromJson<ArrayList<OptionsVo>>(prefs?.getString(optionsKey, "[]"), OptionsVoListTypeAlt().type) ?: ArrayList()
                    
                    val selectJsonStr = activity.getXbData("selectJson")
                    if (selectJsonStr != null && selectJsonStr.length != 0) {
                        val gson = Gson()
                        // A stored "selectJson" replaces the whole selection map rather than
                        // merging into it.
                        selectedOptions = gson.fromJson<HashMap<String, OptionsVo>>(selectJsonStr, OptionsVoHashMapType().type)
                    }
                    
                    var foundSelected = -1
                    for ((index, option) in options.withIndex()) {
                        option.selected = selectedName == option.label
                        if (option.selected) {
                            foundSelected = index
                        }
                    }
                    
                    // When no cached option carries the stored name, the selection falls back to
                    // autoLabel; on a first run with an empty cache this always happens.
                    if (foundSelected == -1) {
                        selectedName = autoLabel
                    }
                    
                    selectedNameView?.text = selectedName
                    // A name missing from selectedOptions yields null, which bindLatency shows as
                    // the grey placeholder.
                    bindLatency(selectedOptions[selectedName])
                    optionsList?.setOnItemClickListener(ItemClickListener(this, activity, 0))

                    // The five panel targets share PanelClickListener and are told apart only by
                    // the index 0 to 4.
                    b.nodePanel.setOnClickListener(PanelClickListener(this, 0))
                    selectedNameView?.setOnClickListener(PanelClickListener(this, 1))
                    b.vpnKey.setOnClickListener(PanelClickListener(this, 2))
                    b.keyLabel.setOnClickListener(PanelClickListener(this, 3))
                    b.vpnIcon.setOnClickListener(PanelClickListener(this, 4))

                    val leftLayout = b.leftTabLayout
                    val leftText = b.leftTabText
                    val rightLayout = b.rightTabLayout
                    val rightText = b.rightTabText
                    val switchLayout = b.tabSwitchLayout
                    val loginButton = b.headerPanel
                    val authButton = b.closeButton

                    // Header and close button both get touch listeners tied to the left tab
                    // layout, along with confirm click listeners that carry the preferences.
                    loginButton.setOnTouchListener(PanelTouchListener(this, leftLayout, 0))
                    authButton.setOnTouchListener(PanelTouchListener(this, leftLayout, 1))
                    loginButton.setOnClickListener(ConfirmClickListener(activity, this, prefs, 0))
                    authButton.setOnClickListener(ConfirmClickListener(activity, this, prefs, 1))
                    
                    leftLayout.setOnTouchListener(PanelTouchListener(this, leftLayout, 2))
                    rightLayout.setOnTouchListener(PanelTouchListener(this, rightLayout, 3))
                    switchLayout.setOnTouchListener(TouchListener(this, leftLayout, rightLayout))
                    // Each tab text's listener gets its own layout and text along with the
                    // opposite side's, so the same class serves both directions with index 0 or 1.
                    leftText.setOnClickListener(
                        SearchSaveClickListener(leftLayout, rightLayout, this, switchLayout, leftText, activity, rightText, 0)
                    )
                    rightText.setOnClickListener(
                        SearchSaveClickListener(rightLayout, leftLayout, this, switchLayout, rightText, activity, leftText, 1)
                    )
                }
            }
            
            return newBinding.root
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Resetting dataLoaded, userVisible and started makes the next view run the lazy load again.
     * Clearing binding makes the later loadData, bindLatency and updateTrafficUsage calls skip
     * view work. Both command clients are disconnected here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dataLoaded = false
        userVisible = false
        started = false
        binding = null
        statusClient.disconnect()
        clashModeClient.disconnect()
    }

    /**
     * Lazily loads data the first time the fragment becomes visible after start, and refreshes
     * traffic usage each time it is shown while a binding exists.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        userVisible = !hidden
        if (!dataLoaded && !hidden && started) {
            loadData()
            dataLoaded = true
        }
        
        val activity = this.activity as MainActivity?
        if (activity != null && binding != null && !hidden) {
            updateTrafficUsage()
        }
    }

    companion object {
        @JvmStatic
        fun applyModeHighlight(
            activity: MainActivity, 
            ruleLayout: LinearLayout, 
            ruleIcon: ImageView, 
            ruleLabel: TextView, 
            directLayout: LinearLayout, 
            directIcon: ImageView, 
            directLabel: TextView, 
            globalLayout: LinearLayout, 
            globalIcon: ImageView, 
            globalLabel: TextView, 
            fragment: HomeFragment
        ) {
            activity.setStatusBarColor(R.color.black, true)
            
            ruleLayout.setBackgroundResource(R.drawable.bg_normal)
            ruleIcon.setImageResource(R.drawable.home)
            ruleLabel.setTextColor(ContextCompat.getColor(activity, R.color.text_default))
            
            directLayout.setBackgroundResource(R.drawable.bg_normal)
            directIcon.setImageResource(R.drawable.ic_vpn)
            directLabel.setTextColor(ContextCompat.getColor(activity, R.color.text_default))
            
            globalLayout.setBackgroundResource(R.drawable.bg_normal)
            globalIcon.setImageResource(R.drawable.ic_profile_white)
            globalLabel.setTextColor(ContextCompat.getColor(activity, R.color.text_default))
            
            if (activity.statusState.value == Status.Started) {
                activity.setClashMode(fragment.selectedMode)
            }
        }

        @JvmStatic
        fun restoreView(targetView: View) {
            targetView.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(200)
                .start()
        }
    }

    /**
     * Subclassing TypeToken keeps the generic element type, so Gson builds OptionsVo objects
     * rather than plain maps.
     */
    class OptionsListType : com.google.gson.reflect.TypeToken<ArrayList<OptionsVo>>()
}
