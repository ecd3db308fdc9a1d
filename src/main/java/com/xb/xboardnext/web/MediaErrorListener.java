package com.xb.xboardnext.web;

import android.media.MediaPlayer;

/**
 * OnErrorListener that never handles the error; always returns false.
 */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
