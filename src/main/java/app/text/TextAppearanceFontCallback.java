/*
 * Completes an asynchronous font load started by TextAppearance.loadFont, recording the outcome in
 * that TextAppearance before forwarding it.
 */
package app.text;

import android.graphics.Typeface;

import compat.FontResultCallback;

import util.FontCallback;

public final class TextAppearanceFontCallback extends FontResultCallback {
    public final TextAppearance textAppearance;
    public final FontCallback callback;

    public TextAppearanceFontCallback(TextAppearance textAppearance, FontCallback fontLoaderCallback) {
        this.textAppearance = textAppearance;
        this.callback = fontLoaderCallback;
    }

    @Override
    public final void onFontRetrievalFailed(int errorCode) {
        // Failure also marks the font final, so no later load is attempted.
        textAppearance.fontResolved = true;
        callback.onFontRequestFailed(errorCode);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        // The loaded font gets the appearance's textStyle before it is stored, marked final and
        // passed on with false as the second argument.
        int textStyle = textAppearance.textStyle;
        textAppearance.typeface = Typeface.create(typeface, textStyle);
        textAppearance.fontResolved = true;
        callback.onFontRetrieved(textAppearance.typeface, false);
    }
}
