/*
 * Routes lifecycle events to one of three behaviours chosen by kind at construction, with target
 * cast to the type that kind expects. Kind 0 treats the target as a ComponentActivity and acts
 * only at ON_STOP. Kind 1 hands each event to ComponentActivity.c. Any other kind keeps the h flag
 * of an a_2 true between ON_START and ON_STOP.
 */
package app.support;

import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import W1.a_2;

public final class ActivityLifecycleObserver implements LifecycleEventObserver {
    /**
     * Must be a ComponentActivity for kinds 0 and 1 and an a_2 otherwise, or the cast in
     * onStateChanged throws ClassCastException.
     */
    public final Object target;
    public final int kind;

    public ActivityLifecycleObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ComponentActivity componentActivity = (ComponentActivity) target;
                int unusedFlag = ComponentActivity.h;
                if (event == Lifecycle.Event.ON_STOP) {
                    Window window = componentActivity.getWindow();
                    if (window != null) {
                        // peekDecorView returns null instead of creating the decor view, so a
                        // window with no decor yet is skipped rather than built just to cancel
                        // input.
                        View peekDecorView = window.peekDecorView();
                        if (peekDecorView != null) {
                            peekDecorView.cancelPendingInputEvents();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ComponentActivity.c((ComponentActivity) target, owner, event);
                return;
            default:
                a_2 state = (a_2) target;
                if (event == Lifecycle.Event.ON_START) {
                    state.h = true;
                    return;
                } else if (event == Lifecycle.Event.ON_STOP) {
                    state.h = false;
                    return;
                } else {
                    return;
                }
        }
    }
}
