/*
 * Replaces the stock media controls with a single full-screen button and passes its clicks to a
 * listener supplied by the caller.
 */
package com.xb.xboardnext.web

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.MediaController
import com.xb.xboardnext.R

class FullScreenMediaController(context: Context, attrs: AttributeSet?) : MediaController(context, attrs) {
    private var fullScreenButton: ImageButton? = null
    private var fullScreenListener: (() -> Unit)? = null

    /**
     * Super attaches the default control views first, and removeAllViews then drops them, leaving
     * only the inflated button. The listener is read at click time, so it may be set before or
     * after this call.
     */
    override fun setAnchorView(view: View) {
        super.setAnchorView(view)
        this.removeAllViews()
        this.fullScreenButton = (View.inflate(this.context, R.layout.layout_fullscreen_btn, this).findViewById<ImageButton>(
            R.id.btn_fullscreen))?.apply {
            setOnClickListener {
                if (fullScreenListener != null) {
                    fullScreenListener!!.invoke()
                }
            }
        }
        this.fullScreenButton?.setImageResource(R.drawable.ic_fullscreen)
    }

    fun setOnFullScreenClickListener(listener: () -> Unit) {
        this.fullScreenListener = listener
    }
}
