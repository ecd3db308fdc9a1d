/*
 * Holds a snapshot of a Rect's four edges with value equality, so two bounds are equal exactly
 * when all four edges match, and they can serve as map or set keys.
 */
package app.core

import android.graphics.Rect

/**
 * Immutable rectangular bounds.
 */
internal class RectBounds(rect: Rect) {
    val left = rect.left
    val top = rect.top
    val right = rect.right
    val bottom = rect.bottom
    
    /**
     * Builds a new Rect on each call, so a caller can change the result without affecting these
     * bounds.
     */
    fun toRect() = Rect(left, top, right, bottom)
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as RectBounds
        if (left != that.left) return false
        if (top != that.top) return false
        if (right != that.right) return false
        if (bottom != that.bottom) return false
        return true
    }
    
    override fun hashCode(): Int {
        var result = left
        result = 31 * result + top
        result = 31 * result + right
        result = 31 * result + bottom
        return result
    }
    
    override fun toString(): String {
        return "${javaClass.simpleName} { [$left,$top,$right,$bottom] }"
    }
}
