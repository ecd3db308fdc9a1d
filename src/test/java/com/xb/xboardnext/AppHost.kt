package com.xb.xboardnext

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import panel.Panel
import java.nio.file.Path

/** The host's part of running the app under Robolectric against the panel stand-in. */
object AppHost {
    /** Starts the stand-in on a free port of 127.0.0.1 and points the app's XBOARD_URL setting at it. */
    fun startPanel(): Panel {
        val panel = Panel(Path.of(System.getProperty("panel.data", "stubs/panel/data")))
        val url = panel.start(0)
        RuntimeEnvironment.getApplication().getSharedPreferences("cacheFragment", Context.MODE_PRIVATE)
            .edit().putString("XBOARD_URL", url).commit()
        return panel
    }

    /** Saves a login as the app does after a successful one (AbstractActivity.saveCredentials). */
    fun saveLogin(email: String, password: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cacheFragment4", Context.MODE_PRIVATE)
            .edit().putString("username", email).putString("password", password).commit()
    }

    /** Runs the main looper (and the app's background threads) until the condition holds. */
    fun waitFor(seconds: Long = 10, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /** The visible texts of the activity's view tree, in drawing order. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
