/*
 * Helpers for building display scaling values from a context and for comparing values that may be
 * null.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

public abstract class ContextUtils {
    public static final I0.e_2 createDisplayScale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        float density = context.getResources().getDisplayMetrics().density;
        float fontScale = config.fontScale;
        // J0.b_2.a can return null for a given font scale; a linear I0.j built from the same scale
        // then takes its place, so the result always has a converter.
        J0.a_2 resFontScale = J0.b_2.a(fontScale);
        if (resFontScale == null) {
            resFontScale = new I0.j(fontScale);
        }
        return new I0.e_2(density, fontScale, resFontScale);
    }

    /**
     * Nulls sort first: compareNullable(null, "a") is -1, ("a", null) is 1, and the same
     * reference, including two nulls, gives 0 before compareTo is ever called.
     */
    public static int compareNullable(Comparable first, Comparable second) {
        if (first == second) {
            return 0;
        } else if (first == null) {
            return -1;
        } else {
            return second == null ? 1 : first.compareTo(second);
        }
    }
}
