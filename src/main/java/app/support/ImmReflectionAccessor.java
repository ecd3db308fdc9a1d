/*
 * Implements ImmAccessor by reading and writing InputMethodManager fields through three Field
 * handles supplied by the caller. Each method turns an IllegalAccessException into the same
 * neutral result NoOpImmAccessor gives (false or null), so a null read can mean either an empty
 * field or a failed access.
 */
package app.support;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public final class ImmReflectionAccessor extends ImmAccessor {
    public final Field nextServedViewField;
    public final Field servedField;
    public final Field viewField;

    public ImmReflectionAccessor(Field servedField, Field viewField, Field nextServedViewField) {
        this.servedField = servedField;
        this.viewField = viewField;
        this.nextServedViewField = nextServedViewField;
    }

    @Override
    public final boolean clearServedView(InputMethodManager inputMethodManager) {
        try {
            // Writing null detaches the next served view; true only means the write did not throw.
            this.nextServedViewField.set(inputMethodManager, null);
            return true;
        } catch (IllegalAccessException unused) {
            return false;
        }
    }

    @Override
    public final Object getServedObject(InputMethodManager inputMethodManager) {
        try {
            return this.servedField.get(inputMethodManager);
        } catch (IllegalAccessException unused) {
            return null;
        }
    }

    @Override
    public final View getServedView(InputMethodManager inputMethodManager) {
        try {
            // A field holding something other than a View also yields null, through the
            // ClassCastException branch.
            return (View) this.viewField.get(inputMethodManager);
        } catch (IllegalAccessException | ClassCastException unused) {
            return null;
        }
    }
}
