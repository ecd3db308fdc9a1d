/*
 * Handles OkHttp results for three screens, chosen by mode. Mode 1 reads a paged list of version
 * rows and picks an Android build for the device ABI. It stores that row through updateXbData,
 * compares its three-part version with the installed one, and posts UpdateDialogTask on the UI
 * thread. Mode 2 logs the body and posts FragmentUiTask. Any other mode ends MyKefu loading, posts
 * ChatLogTask with the chat rows, and steps pageNo back when a page fails or is empty.
 */
package app.ui.callbacks

import android.os.Build
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.vo.PageVo
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.VersionVo
import com.xb.xboardnext.web.JsonUtil
import app.xboard.ui.FragmentUiTask
import app.xboard.ui.UpdateDialogTask
import java.io.IOException
import java.util.Locale
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * One object serves the OkHttp callbacks of several screens, and each method casts target to the
 * type it expects. The mode used must therefore match the screen it is registered for, or the
 * cast throws.
 */
class MultiCallback : Callback {
    /**
     * Both callbacks branch on this value: 1 expects a MyFragment target, 2 a SearchFragment, and
     * every other value a MyKefu.
     */
    var mode: Int = 0
    val target: Any?
    var running = false

    /**
     * running is only forwarded to the UI tasks, except in the chat branch, where it also decides
     * whether an empty page reverts pageNo.
     */
    constructor(target: Any?, running: Boolean, mode: Int) {
        this.mode = mode
        this.target = target
        this.running = running
    }

    /**
     * A network failure in modes 1 and 2 is only printed. The chat branch also ends loading and
     * reverts pageNo by one.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (mode) {
            1, 2 -> e.printStackTrace()
            else -> {
                val kefu = target as MyKefu
                kefu.finishLoading()
                kefu.pageNo--
                e.printStackTrace()
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (mode) {
            1 -> {
                val myFragment = target as MyFragment
                // The body can be read only once, so the raw string is kept and parsed from here
                // on.
                val s = response.body!!.string()
                System.err.println("===onResponse\n" + s)
                try {
                    val gson = JsonUtil.gson
                    // res.data arrives untyped, so it is written back to JSON and parsed again as
                    // PageVo; the rows inside it go through the same round trip.
                    val res = gson.fromJson(s, Res::class.java)
                    if (res.success) {
                        val pageVo = gson.fromJson(gson.toJson(res.data), PageVo::class.java)
                        val rows = JsonUtil.fromJsonList(VersionVo::class.java, gson.toJson(pageVo.data))
                        // SUPPORTED_ABIS lists the device's preferred ABI first, and "unknown"
                        // covers an empty array so the contains checks never see null.
                        val abi0 = (if (Build.SUPPORTED_ABIS.isNotEmpty()) Build.SUPPORTED_ABIS[0] else null) ?: "unknown"
                        val abi = abi0.lowercase(Locale.getDefault())
                        var vo: VersionVo? = null
                        // No preference order applies: the first phone/android row that is either
                        // v8a on a 64-bit ARM ABI or universal is chosen. For example, "arm64-v8a"
                        // contains "arm64", "armeabi-v7a" does not.
                        for (v in rows)
                            if (v.type == "phone" && v.platform == "android") {
                                if ((abi.contains("arm64") || abi.contains("v8a")) && (v.arch == "v8a")) {
                                    vo = v
                                    break
                                }
                                if (v.arch == "universal") {
                                    vo = v
                                    break
                                }
                            }
                        // If no row matches, nothing is stored and no dialog is posted.
                        if (vo == null) return
                        // The chosen row is stored before the version check, so it is saved even
                        // when it is not newer.
                        val context = myFragment.activity as MainActivity?
                        if (context != null) context.updateXbData("home_verUpdate", JsonUtil.gson.toJson(vo))
                        val main = myFragment.activity as MainActivity
                        // If versionName cannot be read, "1.0.0" is used as the installed version.
                        val nowVer = try {
                            main.packageManager.getPackageInfo(main.packageName, 0).versionName.toString()
                        } catch (e: Exception) {
                            "1.0.0"
                        }
                        val newVer = vo.version
                        // Versions without a dot are not compared at all.
                        if (!nowVer.contains(".") || !newVer.contains("."))
                            return
                        val it = nowVer.split(".")
                        val it2 = newVer.split(".")
                        // Parts are compared as numbers, major first. For example, installed
                        // "1.2.9" and offered "1.2.10": major and minor are equal and 10 > 9, so b
                        // is true. Equal versions give false.
                        val b = (it2[0].toInt() > it[0].toInt()
                                || it2[0] == it[0] && (it2[1].toInt() > it[1].toInt() || it2[1] == it[1] && it2[2].toInt() > it[2].toInt()))
                        // b is passed even when false, wrapped in Ref holders together with the
                        // chosen row.
                        val activity = myFragment.activity as MainActivity?
                        activity?.runOnUiThread(UpdateDialogTask(Ref.BooleanRef().apply { element = b }, running, myFragment, Ref.ObjectRef<VersionVo>().apply { element = vo }))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> {
                val fragment = target as SearchFragment
                // The body is only logged; the UI task is posted whatever it contains.
                val response_ = response.body!!.string()
                System.err.println("===onResponse\n" + response_)
                try {
                    val activity = fragment.activity as MainActivity?
                    activity?.runOnUiThread(FragmentUiTask(running, fragment, 0))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                val support = running
                val s = response.body!!.string()
                val kefu = target as MyKefu
                // Loading is ended before parsing, so it ends on every path through this branch.
                kefu.finishLoading()
                try {
                    val gson = JsonUtil.gson
                    val res = gson.fromJson(s, Res::class.java)
                    if (!res.success) {
                        kefu.pageNo--
                        return
                    }
                    val pageVo = gson.fromJson(gson.toJson(res.data), PageVo::class.java)
                    val rows = JsonUtil.fromJsonList(ChatLog::class.java, gson.toJson(pageVo.data))
                    // An empty page reverts pageNo only when running is true; otherwise the
                    // counter stays where it is.
                    if (rows.isNullOrEmpty()) {
                        if (support) {
                            kefu.pageNo--
                        }
                        return
                    }
                    // requireActivity throws when the fragment is detached, and the catch below
                    // then handles it.
                    kefu.requireActivity().runOnUiThread(ChatLogTask(kefu, support, rows))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Parse or posting errors end loading a second time.
                    kefu.finishLoading()
                }
            }
        }
    }

}
