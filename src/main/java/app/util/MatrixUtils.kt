package app.util

import android.graphics.Matrix
import app.collections.Result
import app.common.pointX
import app.common.pointY
import app.common.transformPoint
import app.geometry.packPoint
import app.graphics.Path2
import app.render.Matrix2

/**
 * Transforms this path by applying a matrix transform.
 */
fun Path2.transformPath(matrix: Matrix): Path2
{
    val points = FloatArray(2)
    val transform = Matrix2(2, points, matrix)
    // The center goes through the same transform as the segments, so the returned path stays
    // aligned with them.
    val center = transformPoint(packPoint(centerX, centerY), transform)
    val transformedSegments = buildList {
        for (i in segments.indices) {
            add(segments[i].transform(transform))
        }
    }
    return Path2(transformedSegments, pointX(center), pointY(center))
}

/**
 * Builds the backing store and returns this result if it holds entries, otherwise the shared empty result.
 */
val Result.nonEmptyOrEmpty: Result
    get() {
        val store = backing
        // Build first so that size reflects the finished store.
        store.build()
        return if (store.size > 0) this else Result.EMPTY
    }
