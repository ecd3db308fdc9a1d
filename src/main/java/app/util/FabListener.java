/*
 * Callback base with empty default bodies, so subclasses override only the events they handle.
 */
package app.util;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class FabListener {
    public void onFabVisibilityChanged(FloatingActionButton button) {
    }

    public void onReset() {
    }
}
