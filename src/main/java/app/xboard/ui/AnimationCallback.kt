/*
 * Drives status-bar and options-panel changes from a HomeFragment animation. An animationType of 0
 * sets the status bar with false at the start and hides optionsPanel at the end. Any other value
 * refreshes the fragment's list at the start and sets the status bar with true at both the start
 * and the end.
 */
package app.xboard.ui

import android.view.View
import android.view.animation.Animation
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R

class AnimationCallback(
    private val fragment: HomeFragment,
    private val animationType: Int,
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        if (animationType == 0) {
            (fragment.activity as MainActivity?)?.setStatusBarColor(R.color.md_theme_surface, false)
        } else {
            fragment.refreshList(fragment.activity as MainActivity?)
            (fragment.activity as MainActivity?)?.setStatusBarColor(R.color.md_theme_surface, true)
        }
    }
    override fun onAnimationEnd(animation: Animation) {
        if (animationType == 0) {
            // The panel is hidden only in onAnimationEnd, so it stays on screen while the
            // animation plays.
            fragment.optionsPanel?.visibility = View.GONE
        } else {
            (fragment.activity as MainActivity?)?.setStatusBarColor(R.color.md_theme_surface, true)
        }
    }
    override fun onAnimationRepeat(animation: Animation) {}
}
