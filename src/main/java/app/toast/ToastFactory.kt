package app.toast

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.xb.xboardnext.R

object ToastFactory {
    /**
     * A short toast on the custom toast layout: [icon] beside [message] in [textColor]; the frame
     * takes [tintColor] only when [shouldTint] is set.
     */
    @JvmStatic
    fun custom(
        context: Context,
        message: String,
        icon: Drawable?,
        tintColor: Int,
        textColor: Int,
        shouldTint: Boolean
    ): Toast {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null)
        val textView = view.findViewById<TextView>(R.id.toast_text)
        textView.text = message
        textView.setTextColor(textColor)
        view.findViewById<ImageView>(R.id.icon_toast).setImageDrawable(icon)
        if (shouldTint) {
            view.background?.mutate()?.setTint(tintColor)
        }
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_SHORT
        @Suppress("DEPRECATION")
        toast.view = view
        return toast
    }
}
