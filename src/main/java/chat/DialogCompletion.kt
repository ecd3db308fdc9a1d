package chat

import android.app.Dialog
import android.media.MediaPlayer

/** Closes the video preview when the video has played to its end. */
class DialogCompletion(private val dialog: Dialog) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {
        dialog.dismiss()
    }
}
