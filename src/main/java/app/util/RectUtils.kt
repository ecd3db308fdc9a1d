package app.util

import app.compat2.Point2
import app.compat2.Size

/**
 * Creates a point from this size's width and height.
 */
fun Size.toSize(): Point2 {
    return Point2(width, height)
}

/**
 * Applies a `Math.round` operation to each component and repacks to get the rounded value.
 */
val Long.roundPacked: Long
    get() {
        val roundedHigh = Math.round(Float.fromBits((this shr 32).toInt()))
        val roundedLow = Math.round(Float.fromBits((this and 0xffffffffL).toInt()))
        // The mask keeps a negative rounded low value from sign-extending into the high half.
        return (roundedLow.toLong() and 0xffffffffL) or (roundedHigh.toLong() shl 32)
    }
