/*
 * Checks where the launcher screen leads, under Robolectric, against a panel that AppHost starts
 * before each test and stops after it. With no saved login, the screen finishes and its next
 * started activity is the login screen. With a saved login, AppHost.openLoggedIn gives a main
 * screen that stays open, with four tab fragments added and the first one visible.
 */
package com.xb.xboardnext

import com.xb.xboardnext.ui.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import panel.Panel

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var panel: Panel

    @Before fun setUp() { panel = AppHost.startPanel() }
    @After fun tearDown() { panel.stop() }

    @Test
    fun withoutSavedLoginTheAppHandsOverToTheLoginScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(AppHost.waitFor { main.isFinishing })
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun withSavedLoginTheMainScreenShowsItsFourTabsAndHome() {
        val main = AppHost.openLoggedIn()
        val tabs = main.fragments
        assertEquals(4, tabs.size)
        assertTrue(tabs.all { it.isAdded })
        assertTrue(tabs[0].isVisible)
        assertTrue(!main.isFinishing)
    }
}
