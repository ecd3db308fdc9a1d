/*
 * Reads text styling from a style resource and applies it to a TextPaint, resolving a font
 * resource in stages. tryResolveFont first tries a synchronous FontLoader load, then parses the
 * font XML once for a family name. loadFont falls back to ensureTypeface and starts an
 * asynchronous load whose result returns through TextAppearanceFontCallback. fontResolved is
 * shared state: once set, by success or failure, later calls stop loading and reuse the stored
 * typeface. updateMeasureState applies the current typeface immediately, then lets a
 * TextPaintFontCallback reapply a font that arrives later.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import compat.FontLoader;

import util.FontCallback;
import util.ResourceColors;
import util.TypefaceAdjuster;

public final class TextAppearance {

    /**
     * Despite its name, updateDrawState uses this list for the shadow color; textColors sets the
     * text color.
     */
    public final ColorStateList textColor;
    public String fontVariationSettings; // Android 8.0+
    public final float letterSpacing;
    public final float shadowRadius;
    public final float shadowDx;
    public final float shadowDy;
    public final int fontResId;
    public final boolean hasLetterSpacing;
    public Typeface typeface;
    /**
     * Set when the font result is final, found or failed. After that, tryResolveFont returns true
     * at once and loadFont reports the stored typeface.
     */
    public boolean fontResolved;
    /**
     * Guards the font XML parse in tryResolveFont so it runs at most once per instance.
     */
    public boolean fontLookupAttempted;

    public float textSize;
    public final String fontFamily;
    public ColorStateList textColors;
    public final int textStyle;
    public final int typefaceIndex;

    public TextAppearance(Context context, int resourceId) {
        this.fontResolved = false;
        this.fontLookupAttempted = false;

        TypedArray a =
                context.obtainStyledAttributes(
                        resourceId, attrs.StyleableIds.imageIds);

        this.textSize = a.getDimension(0, 0.0f);
        this.textColors = ResourceColors.getColorStateList(context, a, 3);

        // Indices 4, 5 and 14 are read and their values discarded.
        ResourceColors.getColorStateList(context, a, 4);

        ResourceColors.getColorStateList(context, a, 5);

        this.textStyle = a.getInt(2, 0);
        this.typefaceIndex = a.getInt(1, 1);
        // Index 12 takes precedence over 10 when present, and that one index supplies both
        // fontResId and the fontFamily string.
        int styleId = a.hasValue(12) ? 12 : 10;
        this.fontResId = a.getResourceId(styleId, 0);
        this.fontFamily = a.getString(styleId);
        a.getBoolean(14, false);
        this.textColor = ResourceColors.getColorStateList(context, a, 6);

        this.shadowDx = a.getFloat(7, 0.0f);
        this.shadowDy = a.getFloat(8, 0.0f);
        this.shadowRadius = a.getFloat(9, 0.0f);
        a.recycle();

        TypedArray b = context.obtainStyledAttributes(resourceId, materialattrs.MaterialStyleables.textAppearance);

        this.hasLetterSpacing = b.hasValue(0);
        this.letterSpacing = b.getFloat(0, 0.0f);

        // Variation settings are read only on API 26 and above, preferring index 3 over 1; on
        // older versions the field stays null.
        if (Build.VERSION.SDK_INT >= 26) {
            int index = !b.hasValue(3) ? 1 : 3;
            this.fontVariationSettings = b.getString(index);
        }

        b.recycle();
    }

    /**
     * Builds a fallback: first from the family name with textStyle, and if that gives null, from
     * the generic face chosen by typefaceIndex. Example: typefaceIndex 3 with textStyle 1 gives
     * Typeface.create(MONOSPACE, 1), while an unlisted index such as 0 gives DEFAULT.
     */
    public final void ensureTypeface() {
        if (this.typeface == null && this.fontFamily != null) {
            this.typeface = Typeface.create(this.fontFamily, this.textStyle);
        }
        if (this.typeface == null) {
            switch (this.typefaceIndex) {
                case 1:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.typeface = Typeface.SERIF;
                    break;
                case 3:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
                    break;
            }
            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    /**
     * Delivers a typeface to callback, synchronously when it is already settled or asynchronously
     * through TextAppearanceFontCallback.
     */
    public final void loadFont(
            Context context, FontCallback callback) {
        if (!tryResolveFont(context)) {
            ensureTypeface();
        }
        // With no font resource there is nothing to load, so the fallback from ensureTypeface is
        // final.
        if (this.fontResId == 0) {
            this.fontResolved = true;
        }
        if (this.fontResolved) {
            callback.onFontRetrieved(this.typeface, true);
            return;
        }
        try {
            TextAppearanceFontCallback typefaceCallback = new TextAppearanceFontCallback(this, callback);
            // A restricted context reports code -4 through the wrapper's failAsync instead of
            // calling FontLoader.
            if (context.isRestricted()) {
                typefaceCallback.failAsync(-4);
                return;
            }
            FontLoader.load(context, this.fontResId, new TypedValue(), 0, typefaceCallback, false, false);
        } catch (
                Resources.NotFoundException e) {
            // Both failure paths set fontResolved, so later calls do not retry the load and keep
            // the typeface already stored.
            this.fontResolved = true;
            callback.onFontRequestFailed(1);
        } catch (
                Exception e2) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamily, e2);
            this.fontResolved = true;
            callback.onFontRequestFailed(-3);
        }
    }

    public final boolean tryResolveFont(Context context) {
        if (this.fontResolved) {
            return true;
        }
        if (this.fontResId == 0) {
            return false;
        }
        Typeface cached = null;
        // Synchronous attempt with no callback and true as the last argument; restricted contexts
        // skip it.
        if (!context.isRestricted()) {
            cached = FontLoader.load(context, this.fontResId, new TypedValue(), 0, null, false, true);
        }
        if (cached != null) {
            this.typeface = cached;
            this.fontResolved = true;
            return true;
        }
        Typeface fontFamilyTypeface = null;
        // The XML fallback scans to the first font-family start tag (event 2), stopping at end of
        // document (event 1), and reads its attribute 7 as a family name. Any parser error is
        // ignored and leaves fontFamily null.
        if (!this.fontLookupAttempted) {
            this.fontLookupAttempted = true;
            Resources resources = context.getResources();
            String fontFamily = null;
            if (this.fontResId != 0) {
                String resType = resources.getResourceTypeName(this.fontResId);
                if (resType.equals("font")) {
                    try (XmlResourceParser parser = resources.getXml(this.fontResId)) {
                        while (parser.getEventType() != 1) {
                            if (parser.getEventType() == 2 && parser.getName().equals("font-family")) {
                                TypedArray fontA = resources.obtainAttributes(Xml.asAttributeSet(parser), fontattrs.FontStyleables.fontFamily);
                                fontFamily = fontA.getString(7);
                                fontA.recycle();
                                break;
                            }
                            parser.next();
                        }
                    } catch (Throwable e) {
                        // ignored
                    }
                }
            }
            if (fontFamily != null) {
                Typeface created = Typeface.create(fontFamily, 0);
                // A result equal to Typeface.DEFAULT counts as an unrecognized name and is
                // rejected, so the method returns false and the caller falls back.
                if (created != Typeface.DEFAULT) {
                    fontFamilyTypeface = Typeface.create(created, this.textStyle);
                }
            }
        }
        if (fontFamilyTypeface != null) {
            this.typeface = fontFamilyTypeface;
            this.fontResolved = true;
            return true;
        }
        return false;
    }

    public final void updateDrawState(
            Context context, TextPaint textPaint, FontCallback callback) {
        // Font and size are set first, so the steps below touch only color and shadow.
        updateMeasureState(context, textPaint, callback);

        ColorStateList colorStateList = this.textColors;
        // The defaults are opaque black (0xFF000000) for text and 0 for the shadow color when no
        // list is given. When a list exists, the color is picked for the paint's drawableState.
        int color = -16777216;
        if (colorStateList != null) {
            int defaultColor = colorStateList.getDefaultColor();
            color = colorStateList.getColorForState(textPaint.drawableState, defaultColor);
        }
        textPaint.setColor(color);

        ColorStateList shadowColorStateList = this.textColor;
        int shadowColor = 0;
        if (shadowColorStateList != null) {
            int defaultShadowColor = shadowColorStateList.getDefaultColor();
            shadowColor = shadowColorStateList.getColorForState(textPaint.drawableState, defaultShadowColor);
        }
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadowColor);
    }

    public final void updateMeasureState(
            Context context, TextPaint textPaint, FontCallback callback) {
        // A settled font is applied without starting a load.
        if (tryResolveFont(context) && this.fontResolved && this.typeface != null) {
            applyTypeface(context, textPaint, this.typeface);
            return;
        }

        // Otherwise the fallback is applied at once so text can be measured now. The
        // TextPaintFontCallback reapplies the loaded font to this same paint when it arrives.
        ensureTypeface();
        applyTypeface(context, textPaint, this.typeface);

        loadFont(context, new TextPaintFontCallback(this, context, textPaint, callback));
    }

    public final void applyTypeface(
            Context context, TextPaint textPaint, Typeface typeface) {
        // A null from TypefaceAdjuster keeps the given typeface.
        Typeface adjusted = TypefaceAdjuster.adjust(context.getResources().getConfiguration(), typeface);
        if (adjusted != null) {
            typeface = adjusted;
        }

        textPaint.setTypeface(typeface);

        // Style bits that are requested but missing from the typeface are synthesized: bit 1 as
        // fake bold and bit 2 as a -0.25 skew. Example: textStyle 3 with a bold typeface gives
        // fake = 2, so only the skew is set.
        int fake = this.textStyle & ~typeface.getStyle();
        textPaint.setFakeBoldText((fake & 1) != 0);
        textPaint.setTextSkewX((fake & 2) != 0 ? -0.25f : 0f);

        textPaint.setTextSize(this.textSize);

        if (Build.VERSION.SDK_INT >= 26) {
            com.google.android.material.appbar.a_2.x(textPaint, this.fontVariationSettings);
        }

        // Without the attribute, the paint keeps its existing letter spacing.
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
