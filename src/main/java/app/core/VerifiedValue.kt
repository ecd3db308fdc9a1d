/*
 * A passing validation result: check returns this same instance while the predicate holds, and
 * otherwise a FailedValue carrying the message, logger and mode.
 */
package app.core

import app.util.ValidationResult

internal class VerifiedValue(
    override val value: Any,
    private val verificationMode: VerificationMode,
    private val logger: VerificationLogger
) : ValidationResult() {
    
    override fun check(message: String, predicate: (value: Any?) -> Boolean): ValidationResult {
        return if (predicate(value)) this // Fast path: success
        else FailedValue(value, message, logger, verificationMode) // Slow path: failure
    }
}
