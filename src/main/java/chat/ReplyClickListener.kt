package chat

import android.view.View
import androidx.core.text.HtmlCompat
import com.xb.xboardnext.ui.kefu.MyKefu

/** 1 types the tapped emoji; 0 and 2 put a recalled message's text back into the input. */
class ReplyClickListener(private val kefu: MyKefu, private val text: String, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        val input = kefu.chatInput
        when (kind) {
            1 -> input.text.insert(
                input.selectionStart.coerceAtLeast(0),
                HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            )
            else -> {
                input.setText(text)
                input.setSelection(input.text.length)
            }
        }
    }
}
