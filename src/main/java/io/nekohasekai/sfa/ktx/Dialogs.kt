/*
 * Builds an error dialog with the exception's localized message, or its toString when that is
 * null, and an OK button.
 */
package io.nekohasekai.sfa.ktx

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.xb.xboardnext.R

fun Context.errorDialogBuilder(exception: Throwable): MaterialAlertDialogBuilder =
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.core_error_title)
        .setMessage(exception.localizedMessage ?: exception.toString())
        .setPositiveButton(android.R.string.ok, null)
