/*
 * Abstract access to an InputMethodManager's served object, served view and next served view, with
 * a reflective and a no-op subclass.
 */
package app.support;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class ImmAccessor {
    public abstract boolean clearServedView(InputMethodManager inputMethodManager);

    public abstract Object getServedObject(InputMethodManager inputMethodManager);

    public abstract View getServedView(InputMethodManager inputMethodManager);
}
