/*
 * Base for window transition strategies. Subclasses must implement runTransition and may override
 * prepareWindow, whose default does nothing.
 */
package app.util;

import android.view.View;
import android.view.Window;

public abstract class WindowTransition {
    public abstract void runTransition(app.support.I firstStyle, app.support.I secondStyle, Window window, View view,
                                       boolean firstFlag, boolean secondFlag);

    public void prepareWindow(Window window) {
    }
}
