/*
 * Receives the typeface a font request ends with, whether that is the loaded font or a fallback.
 */
package app.text;

import android.graphics.Typeface;

public interface FontApplyCallback
{
    void onTypefaceApplied(Typeface typeface);
}
