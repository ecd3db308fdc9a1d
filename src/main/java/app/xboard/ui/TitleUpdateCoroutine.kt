/*
 * Resets both speed readouts on the home screen to the zero-speed text.
 */
package app.xboard.ui

import app.binding.HomeBinding
import com.xb.xboardnext.R

/**
 * Never suspends; it touches views, so it needs the main thread.
 */
suspend fun titleUpdateCoroutine(binding: HomeBinding, fragment: HomeFragment) {
    binding.uplinkText.setText(fragment.getString(R.string.home_speed_zero))
    binding.downlinkText.setText(fragment.getString(R.string.home_speed_zero))
}
