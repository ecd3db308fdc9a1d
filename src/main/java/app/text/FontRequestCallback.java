/*
 * Font request listener that hands the outcome to a FontApplyCallback. Success passes on the
 * retrieved typeface; failure passes on the fallback typeface given at construction.
 */
package app.text;

import android.graphics.Typeface;

import util.FontCallback;

public final class FontRequestCallback extends FontCallback {
    /**
     * Once true, neither success nor failure reaches applier; nothing in this class sets it.
     */
    public boolean cancelled;
    public final Typeface typeface;
    public final FontApplyCallback applier;

    public FontRequestCallback(FontApplyCallback applier, Typeface typeface) {
        this.typeface = typeface;
        this.applier = applier;
    }

    @Override
    public final void onFontRequestFailed(int reason) {
        if (!cancelled) {
            applier.onTypefaceApplied(typeface);
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fromProvider) {
        if (!cancelled) {
            applier.onTypefaceApplied(typeface);
        }
    }
}
