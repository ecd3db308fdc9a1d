/*
 * Renders one of the scroller's drawables into a new ARGB_8888 bitmap sized to the scroller's
 * width and height k. The two branches are identical apart from which drawable they draw.
 */
package editor.scroll

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import com.blacksquircle.ui.editorkit.widget.TextScroller

// Draws one of the scroller's drawables (m for mode 0, l otherwise) into a new bitmap.
class ScrollerBitmapProvider(val scroller: TextScroller, val mode: Int) : () -> Any? {
    override fun invoke(): Any? = when (mode) {
        0 -> {
            val width = scroller.width
            val height = scroller.k
            // createBitmap throws IllegalArgumentException if width or height is zero, for example
            // before layout.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            scroller.m.apply {
                // The bounds cover the whole bitmap, so the drawable fills it; these bounds stay
                // set on the drawable afterwards.
                bounds = Rect(0, 0, scroller.width, height)
                draw(Canvas(bitmap))
            }
            bitmap
        }

        else -> {
            val width = scroller.width
            val height = scroller.k
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            scroller.l.apply {
                bounds = Rect(0, 0, scroller.width, height)
                draw(Canvas(bitmap))
            }
            bitmap
        }
    }
}
