/*
 * Sits between TextAppearance.loadFont and the caller's callback for one TextPaint. A retrieved
 * typeface is first applied to that paint through applyTypeface; then either outcome is forwarded
 * unchanged.
 */
package app.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import util.FontCallback;

public final class TextPaintFontCallback extends FontCallback {
    public final TextAppearance textAppearance;
    public final Context context;
    public final TextPaint paint;
    public final FontCallback callback;

    public TextPaintFontCallback(
            TextAppearance textAppearance,
            Context context,
            TextPaint paint,
            FontCallback callback) {
        this.textAppearance = textAppearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public final void onFontRequestFailed(int errorCode) {
        // On failure, the paint keeps the fallback typeface that updateMeasureState applied before
        // loading.
        callback.onFontRequestFailed(errorCode);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean lastAttemptedAttemptError) {
        Context context = this.context;
        TextPaint paint = this.paint;
        textAppearance.applyTypeface(context, paint, typeface);
        callback.onFontRetrieved(typeface, lastAttemptedAttemptError);
    }
}
