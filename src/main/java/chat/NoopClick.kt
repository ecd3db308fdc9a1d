package chat

import android.view.View

/** Takes clicks on the video preview, so they do nothing. */
class NoopClick : View.OnClickListener {

    override fun onClick(v: View?) {
    }
}
