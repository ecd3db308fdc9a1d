package com.xb.xboardnext.ui

import android.view.View
import androidx.activity.OnBackPressedCallback

/**
 * Back key of the login screen. While the back button in the title bar shows (terms or privacy
 * page open, registration or password reset mode), the key does what that button does; in login
 * mode the key does what it does without this callback.
 */
class LoginBackPressedCallback(private val activity: LoginActivity) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        val backButton = activity.binding.backButton
        if (backButton.visibility == View.VISIBLE) {
            backButton.performClick()
            return
        }
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }
}
