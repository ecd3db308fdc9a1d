/*
 * Attaches errors from a callback to this throwable as one suppressed CompositeException, skipping
 * this if one is already attached; below API 19 the suppressed list is read by reflection.
 */
package app.util

import app.errors.CompositeException
import app.platform.ThrowableReflection
import app.platform.sdk.SdkVersion

fun Throwable.addSuppressedFrom(collectErrors: () -> List<Throwable>): Boolean {
    // Get current suppressed exceptions
    val sdkVersion = SdkVersion.value
    // A null SDK version takes the direct suppressed path.
    val currentSuppressed = if (sdkVersion != null && sdkVersion < 19) {
        val getSuppressed = ThrowableReflection.getSuppressed
        if (getSuppressed != null) {
            (getSuppressed.invoke(this) as Array<Throwable>?)?.asList() ?: emptyList()
        } else {
            emptyList()
        }
    } else {
        suppressed.asList()
    }

    // If we already have composite exceptions, don't add more
    if (currentSuppressed.any { it is CompositeException }) {
        return false
    }

    // Collect the errors to attach
    var newSuppressed: Throwable? = null
    var hasNewErrors = false

    try {
        val errors = collectErrors()
        hasNewErrors = errors.isNotEmpty()
        if (hasNewErrors) {
            newSuppressed = CompositeException(errors)
        }
    } catch (e: Throwable) {
        // A throwing callback gets its own throwable attached, yet the result stays false.
        newSuppressed = e
    }

    if (newSuppressed != null) {
        addSuppressed(newSuppressed)
    }
    // True only when the callback returned a non-empty list.
    return hasNewErrors
}
