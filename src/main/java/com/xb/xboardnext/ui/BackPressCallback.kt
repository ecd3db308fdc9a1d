package com.xb.xboardnext.ui

import androidx.activity.OnBackPressedCallback
import com.xb.xboardnext.MainActivity

/**
 * Back key of the app, registered by MyFragment (enabled while it is resumed, and again on every
 * tab change). An open page is closed and the bottom navigation comes back; on a tab the key does
 * what it does without this callback.
 */
class BackPressCallback(private val fragment: MyFragment) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        val activity = fragment.activity as MainActivity? ?: return
        val manager = activity.supportFragmentManager
        if (manager.backStackEntryCount > 0) {
            manager.popBackStackImmediate()
            activity.refreshUi()
            return
        }
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }
}
