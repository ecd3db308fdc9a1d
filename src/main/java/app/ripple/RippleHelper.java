/*
 * Builds a RippleDrawable whose mask is a white oval inset by focusSize on every side, with the
 * ripple color resolved from a theme attribute and falling back to transparent when the attribute
 * yields nothing.
 */
package app.ripple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

import app.util.ResourceColors;
import app.util.ThemeAttributes;

public abstract class RippleHelper {

  public static Drawable createRippleDrawable(Context context, int focusSize) {
    return buildRippleDrawable(context, focusSize);
  }

  private static Drawable buildRippleDrawable(Context context, int focusSize) {
    GradientDrawable background = new GradientDrawable();
    // -1 is 0xFFFFFFFF, opaque white; for a mask only the opaque area matters, not its color, and
    // shape 1 is GradientDrawable.OVAL.
    background.setColor(-1);
    background.setShape(1);

    InsetDrawable insetBackground =
        new InsetDrawable(background, focusSize, focusSize, focusSize, focusSize);

    ColorStateList empty = ColorStateList.valueOf(0);
    TypedValue value = ThemeAttributes.resolve(context, 2130968849);

    ColorStateList resolved;
    if (value != null) {
      // A nonzero resourceId means the attribute points at a color resource, possibly a state
      // list; otherwise value.data holds the color itself.
      int resId = value.resourceId;
      if (resId != 0) resolved = ResourceColors.getColorStateList(context, resId);
      else resolved = ColorStateList.valueOf(value.data);
    } else {
      resolved = null;
    }

    // When nothing resolves, the ripple color stays transparent 0, so the ripple draws nothing
    // visible.
    if (resolved != null) empty = resolved;

    return new RippleDrawable(empty, /* content= */ null, insetBackground);
  }
}
