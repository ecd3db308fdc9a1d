/*
 * Routes one click handler to one of thirteen behaviours, chosen by an integer kind fixed at
 * construction. Each secondary constructor reorders its arguments into the private primary form
 * (kind, first, second, third), and each branch of onClick casts those three untyped slots back to
 * the types that branch expects. The behaviours are: a fade animation, opening an update link,
 * switching a mode through Libbox, showing fragments, search-item handling, chat message actions,
 * a hidden system-info dialog, a version check, reloading a WebView and a plan layout toggle. The
 * only state carried between clicks is what the caller passes in, such as the IntRef counter.
 */
package app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.vo.PlanVo
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.vo.VersionVo
import app.xboard.ui.HomeFragment
import app.xboard.ui.FullScreenDialog
import app.xboard.ui.ItemViewHolder
import app.settings.HomeSettingsFragment
import app.settings.SettingWebFragmentOne
import app.settings.SettingWebFragmentTwo
import app.about.AboutFragment
import app.about.ActivityAction
import app.util.formatDate
import chat.DeleteCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.IntRef
import java.util.Date

/**
 * The slots are typed Any, so a slot that does not match the branch's expected type fails with
 * ClassCastException when the click happens, not at construction.
 */
class ClickDispatcher private constructor(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
    private val third: Any,
) : View.OnClickListener {

    /**
     * The activity becomes the first slot, and the other arguments keep their order.
     */
    constructor(activity: MainActivity, second: Any, third: Any, kind: Int) :
        this(kind, activity, second, third)

    /**
     * This constructor fixes kind 12 and stores phone first, pc second and plan third; no branch
     * matches 12, so these clicks land in the else branch.
     */
    constructor(plan: PlanVo, pc: LinearLayout, phone: LinearLayout) :
        this(12, phone, pc, plan)

    /**
     * The argument order is rotated here: the third parameter becomes the first slot, and the
     * first two shift to second and third.
     */
    constructor(second: Any, third: Any, first: Any, kind: Int) :
        this(kind, first, second, third)

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val videoText = second as LinearLayout
                val dialog = third as FullScreenDialog
                val activity = first as MainActivity
                // 创建渐变动画效果
                val animation: Animation = AlphaAnimation(1f, 0f) //这里的1代表初始不透明，0代表结束时全透明
                animation.duration = 500 //设置动画持续时间
                //设置动画播放监听
                animation.setAnimationListener(AnimationCallbackListener(dialog, activity, 0))
                videoText.startAnimation(animation)
            }
            1 -> { // 版本更新
                val activity = first as MainActivity
                val updateDialog = second as Dialog
                val vo = third as VersionVo
                // The showing flag is cleared together with the dismissal, so the activity's flag
                // matches the dialog's real state before the browser opens.
                activity.updateDialogShowing = false
                updateDialog.dismiss() // 关闭对话框
                // ACTION_VIEW leaves the choice of handler for vo.url to the system; startActivity
                // throws ActivityNotFoundException if no app can handle it.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(vo.url)
                activity.startActivity(intent)
            }
            2 -> { // Clash 模式
                val vh = second as ItemViewHolder
                val mode = third as String
                val fragment = first as HomeFragment
                // runCatching catches failures from both setClashMode and the connect call, and
                // the error is then shown on the holder through the Main dispatcher.
                runCatching {
                    Libbox.newStandaloneCommandClient().setClashMode(mode)
                    // The safe call skips reconnecting when clashModeClient is null, even though
                    // the mode was already sent.
                    fragment.clashModeClient?.connect()
                }.onFailure {
                    GlobalScope.launch(Dispatchers.Main) {
                        vh.showError(it)
                    }
                }
            }
            3 -> {
                (first as MainActivity).showFragment(
                    second as HomeSettingsFragment,
                    third as MyFragment, "FF_setting"
                )
            }
            4 -> {
                val v = second as View
                val fragment = third as SearchFragment
                val vo = first as SearchVo
                val del = v.findViewById<ImageView>(R.id.btn_close)
                // A visible close button marks edit mode: in that state a click opens the edit
                // dialog instead of the page.
                if (del.visibility == View.VISIBLE) {
                    fragment.showEditDialog(vo)
                } else {
                    // The page opens only when the code is not blank.
                    if (!vo.code.isBlank()) {
                        val activity = fragment.activity as MainActivity
                        val intent = Intent(activity, WebActivity::class.java)
                        intent.putExtra("url", vo.code)
                        fragment.startActivity(intent)
                    }
                }
            }
            // The emoji list is looked up in the map by the key in the first slot; a missing key
            // passes null to renderEmojis.
            5 -> {
                (second as MyKefu).renderEmojis(((third as Map<*, *>)[first as String] as List<String>?))
            }
            6 -> { // Kefu more
                val holder = first as ChatLog
                val action = third as String
                val kefuFragment = second as MyKefu

                // The popup is closed and the reply state is reset before any action runs, so each
                // action starts with empty replyId and replyMsg while draftText holds the action
                // name.
                kefuFragment.popupWindow.dismiss()
                kefuFragment.draftText = action
                kefuFragment.replyId = ""
                kefuFragment.replyMsg = ""
                when (action) {
                    "reply" -> {
                        kefuFragment.replyMessage(holder, false)
                    }
                    "undo" -> {
                        val replyTag = kefuFragment.replySeparator
                        if (!holder.id.isNullOrEmpty()) {
                            // Only text messages are cached: a message needs a non-empty id, no
                            // file downFlag and a non-empty msg.
                            if ((holder.file?.downFlag.isNullOrEmpty()) && !holder.msg.isNullOrEmpty()) {
                                // 缓存被撤回的文本消息
                                kefuFragment.replyMsg = holder.msg
                                // When the text contains replySeparator, the cache holds the
                                // second part of the text split at it instead of the whole text.
                                if (holder.msg.contains(replyTag)) {
                                    // For example, "a<sep>b" caches "b", and "a<sep>b<sep>c" also
                                    // caches only "b", because only index 1 of the split is kept.
                                    kefuFragment.replyMsg = holder.msg.split(
                                        replyTag
                                    )[1]
                                }
                                // The cached text is keyed by "MSG_" followed by the message id.
                                com.xb.xboardnext.web.QrCodes.pendingCache["MSG_" + holder.id] =
                                    kefuFragment.replyMsg
                            }
                            var api = kefuFragment.apiPaths["delete"] as String?
                            if (api != null) {
                                // String.format fills the "delete" template with the activity URL
                                // and the message id, in that order.
                                api = String.format(api, kefuFragment.mainActivity.getUrl(), holder.id)
                            }
                            com.xb.xboardnext.web.ApiClient.deleteJson(
                                api.toString(),
                                "",
                                DeleteCallback(kefuFragment, 2)
                            )
                        }
                    }

                    "edit" -> {
                        kefuFragment.editMessage(holder, false)
                    }

                    "del" -> {//清空消息
                        // The positive button hands the clear-all work to DialogClickListener with
                        // kind 2; the negative button has no listener, so it just dismisses the
                        // dialog.
                        val selectDialog =
                            AlertDialog.Builder(kefuFragment.mainActivity)
                        selectDialog.setTitle("确认提示")
                        selectDialog.setMessage("双方消息都将删除，确定清空所有消息吗？")
                        selectDialog.setPositiveButton("确定", DialogClickListener(2, kefuFragment))
                        selectDialog.setNegativeButton("取消", null)
                        selectDialog.show()
                    }

                    "copy" -> {
                        kefuFragment.mainActivity.copyText(holder.getMsg())
                    }
                }
            }
            7 -> { // About count
                val count = second as IntRef
                val about = third as AboutFragment
                val activity = first as MainActivity
                // Pre-increment means the value tested is the count after this click. With a fresh
                // counter, click 1 gives 1 and nothing happens, click 2 gives 2 and sets
                // updateChecked, and click 3 shows the dialog and resets the counter to 0.
                val newCount = ++count.element
                if (about.updateChecked) {
                    count.element = 0
                    about.updateChecked = false
                    val api = Build.VERSION.SDK_INT
                    val abi = Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
                    val manufacturer = Build.MANUFACTURER
                    val model = Build.MODEL
                    // lastUpdateTime is in milliseconds and is shown in yyyyMMdd form on the
                    // "Install" line.
                    val buildTime = activity.packageManager
                        .getPackageInfo(activity.packageName, 0).lastUpdateTime
                    val info = "Platform: API $api" +
                            "\nArch: $abi" +
                            "\nManufacturer: $manufacturer" +
                            "\nModel: $model" +
                            "\nInstall: " + Date(buildTime).formatDate("yyyyMMdd")
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setTitle("系统信息")
                    builder.setMessage(info)
                    builder.setPositiveButton(R.string.f_close, null)
                    builder.show()
                } else if (newCount > 0 && (newCount % 2 == 0)) {
                    // 每点击两次后，下一次点击显示系统信息
                    about.updateChecked = true
                }
            }
            8 -> {
                val activity = first as MainActivity
                val statusText = second as TextView
                val about = third as AboutFragment
                // The fragment at index 3 of the activity's list is cast to MyFragment and asked
                // to check the version, with true as the argument.
                val fm = (activity.fragments[3] as MyFragment)
                fm.checkVersion(true)
                // ActivityAction with code 1 is posted on the status text's handler and runs 3000
                // ms later.
                statusText.postDelayed(ActivityAction(about, 1), 3000)
            }
            9 -> { // SettingWebFragment
                val f = second as SettingWebFragmentOne
                (first as MainActivity).showFragment(f, third as AboutFragment, "FF_setting1")
            }
            10 -> { // SettingWebFragment
                val f = second as SettingWebFragmentTwo
                (first as MainActivity).showFragment(f, third as AboutFragment, "FF_setting2")
            }
            11 -> {
                (second as TextView).setText((third as AbstractActivity<*>).getString(R.string.loading))
                (first as WebView).reload()
            }
            else -> {
                val vo = third as PlanVo
                val pc = second as LinearLayout
                val phone = first as LinearLayout
                val fts = vo.flags
                // When flags is null or empty, the click does nothing; otherwise pc and phone swap
                // visibility, and after the swap exactly one of the two is visible.
                if (fts != null && fts.isNotEmpty()) {
                    if (pc.visibility == View.GONE) {
                        pc.visibility = View.VISIBLE
                        phone.visibility = View.GONE
                    } else {
                        pc.visibility = View.GONE
                        phone.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
