package app.util

object DimensUtils {
    /** Rounds a pixel size to whole pixels. */
    fun roundPx(px: Float): Float = Math.round(px).toFloat()
}
