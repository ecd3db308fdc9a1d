package com.xb.xboardnext

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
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
        prefs().edit().putString("XBOARD_URL", url).commit()
        return panel
    }

    /** Saves a login as the app does after a successful one (AbstractActivity.saveCredentials). */
    fun saveLogin(email: String, password: String) {
        prefs("4").edit().putString("username", email).putString("password", password).commit()
    }

    /** The app's own preferences (AbstractActivity.getSharedPres): "cacheFragment" and the extension. */
    fun prefs(ext: String = "") = RuntimeEnvironment.getApplication().getSharedPreferences("cacheFragment$ext", Context.MODE_PRIVATE)

    /** Logs in as the user and opens the main screen, waiting until the saved login has been used. */
    fun openLoggedIn(email: String = "demo@example.com", password: String = "demo12345"): MainActivity {
        saveLogin(email, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor { main.loginVo != null })
        return main
    }

    /** The text of the app's latest toast (its own view, AbstractActivity.showToaskCustom and ToastFactory). */
    fun toast(): String? = toasts().lastOrNull()

    /** The texts of all the toasts shown so far, oldest first. */
    fun toasts(): List<String?> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { it.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString() }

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
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The visible texts of a view tree, in drawing order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
