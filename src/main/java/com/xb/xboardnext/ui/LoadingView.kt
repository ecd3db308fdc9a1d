/*
 * Image view holding a lazily built animator that spins it from 0 to 360 degrees once per second,
 * repeating without end.
 */
package com.xb.xboardnext.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class LoadingView(
    context: Context, attrs: AttributeSet?,
) : AppCompatImageView(context, attrs) {

    private val rotateAnim: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
    }

}
