/*
 * Draws a filled right triangle in the view's bottom-right corner, 20 pixels on each leg, using
 * one anti-aliased light-green paint.
 */
package com.xb.xboardnext.ui.kefu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class CornerView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    private val paint = Paint().apply {
        color = Color.parseColor("#e2ffc8")
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // For a 100×50 view the vertices are (100,50), (80,50) and (100,30); the path is rebuilt
        // on every draw.
        val path = Path().apply {
            moveTo(width.toFloat(), height.toFloat())
            lineTo(width.toFloat() - 20, height.toFloat())
            lineTo(width.toFloat(), height.toFloat() - 20)
            close()
        }

        canvas.drawPath(path, paint)
    }
}
