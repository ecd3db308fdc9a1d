/*
 * Behaves as a plain VideoView; onMeasure only delegates to super but is made public so other code
 * can call it.
 */
package com.xb.xboardnext.web

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

class FullScreenVideoView (context: Context, attrs: AttributeSet?) : VideoView(context, attrs) {
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
