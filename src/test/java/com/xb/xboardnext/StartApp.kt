package com.xb.xboardnext

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): the panel stand-in on 127.0.0.1, then the app opened as a user opens it,
 * in its host, Robolectric, printing what the screen shows. `-Dlogin=email:password` starts with
 * that login saved. Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val panel = AppHost.startPanel()
        System.getProperty("login")?.split(":", limit = 2)?.let { AppHost.saveLogin(it[0], it[1]) }
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.waitFor(5) { screen.isFinishing }
        val next = shadowOf(screen).nextStartedActivity
        if (screen.isFinishing && next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            AppHost.waitFor(3) { false }
        }
        println("== " + screen.javaClass.simpleName + " shows:")
        AppHost.texts(screen).forEach { println("  " + it) }
        panel.stop()
    }
}
