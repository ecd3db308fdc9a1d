/*
 * Runs one of several UI actions chosen by the integer kind, casting owner and payload to the
 * types that branch expects. A kind without a branch does nothing. Branches refresh fragments
 * after a button click, fill a text field, replay chat logs, choose between a full reload and a
 * partial reload of plan data, and parse a profile response.
 */
package app.work

import android.text.Editable
import android.widget.Button
import android.widget.EditText
import app.checkout.PlanFragment
import app.invite.InviteFragment
import app.xboard.ui.WebInfo
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.vo.PlanConf
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonUtil
import java.util.concurrent.TimeUnit

/**
 * The fields stay fixed after construction, and run reads them once per call.
 */
class DispatchTask : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val owner: Any?
    @JvmField
    val payload: Any?

    constructor(kind: Int, owner: Any?, payload: Any?) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
    }

    /**
     * Reorders the arguments so that the list becomes the payload.
     */
    constructor(list: List<*>?, owner: Any?, kind: Int) : this(
        kind = kind,
        owner = owner,
        payload = list
    )

    override fun run() {
        when (kind) {
            12 -> {
                val list = payload as List<ChatLog?>
                val fragment = owner as MyKefu
                // The !! throws NullPointerException on a null entry, and the logs that came
                // before it stay applied.
                list.forEach { log -> fragment.updateLogView(log!!) }
            }
            10 -> {
                val nameInput = owner as EditText
                val entity = payload as WebInfo
                // The field is cleared first, so a blank title leaves it empty rather than showing
                // older text.
                nameInput.setText(Editable.Factory.getInstance().newEditable(""))
                if (entity.title.isBlank()) return
                nameInput.setText(Editable.Factory.getInstance().newEditable(entity.title))
            }
            11 -> {
                val button = owner as Button
                val fragment = payload as SearchFragment
                button.performClick()
                fragment.syncRemote()
            }
            16 -> {
                val activity = owner as MainActivity
                val fragment = payload as PlanFragment
                val prefs = activity.getSharedPres()
                val hasResumed = prefs?.getString("onResume", "")
                val planConfFromJson = JsonUtil.fromJsonList(PlanConf::class.java, activity.getXbData("plan_conf"))
                // A full fetch runs when the "onResume" flag equals "Y", or when the cached
                // plan_conf is missing or empty. For example, a flag of "" with two cached plans
                // skips the fetch and only requests the "order" URL, then rebuilds the UI.
                if ("Y" == hasResumed || planConfFromJson == null || planConfFromJson.isEmpty()) {
                    fragment.fetchAll(activity)
                    val prefs2 = activity.getSharedPres()
                    if (prefs2 != null) {
                        // Removes the flag after a full fetch, so the next run takes the cheaper
                        // path when cached plans exist.
                        val editor = prefs2.edit()
                        editor.remove("onResume")
                        editor.apply()
                    }
                    return
                }
                val orderUrl = "${fragment.apiUrls["order"]}"
                fragment.requestApi(activity, orderUrl, "order")
                fragment.rebuildUi()
            }
            15 -> {
                val button = owner as Button
                val fragment = payload as InviteFragment
                button.performClick()
                fragment.startFetches()
            }
            9 -> {
                val data = payload as String
                val fragment = owner as MyFragment
                try {
                    val res = JsonUtil.gson.fromJson(data, Res::class.java)
                    // Stores the user info and updates the profile only when res.entry is true.
                    if (res.entry) {
                        (fragment.activity as MainActivity?)?.decodeValue("userInfo", res.data.toString())
                        // Blocks the running thread for two seconds before the profile view is
                        // updated.
                        TimeUnit.SECONDS.sleep(2)
                        fragment.updateProfileView()
                    }
                } catch (e: java.lang.Exception) {
                    (fragment.activity as MainActivity?)?.showToaskError(fragment.getString(R.string.any_error))
                }
            }
        }
    }
}
