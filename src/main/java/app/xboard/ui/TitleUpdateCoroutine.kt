package app.xboard.ui

import app.binding.MainBinding

/**
 * Sets the title and footer text once and finishes without suspending.
 */
suspend fun titleUpdateCoroutine(binding: MainBinding, fragment: HomeFragment) {
    // Title and footer always show the same string, so change both together.
    binding.uplinkText.setText(fragment.getString(2131886243 /* 0x7f1200a3 */))
    binding.downlinkText.setText(fragment.getString(2131886243 /* 0x7f1200a3 */))
}
