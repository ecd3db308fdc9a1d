/*
 * Implements ImmAccessor without touching the InputMethodManager. Clearing reports false and both
 * reads return null, matching ImmReflectionAccessor's failure results. One stateless shared
 * instance serves all callers.
 */
package app.support;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class NoOpImmAccessor extends ImmAccessor {
    public static final NoOpImmAccessor instance = new NoOpImmAccessor();

    @Override
    public final boolean clearServedView(InputMethodManager inputMethodManager) {
        return false;
    }

    @Override
    public final Object getServedObject(InputMethodManager inputMethodManager) {
        return null;
    }

    @Override
    public final View getServedView(InputMethodManager inputMethodManager) {
        return null;
    }
}
