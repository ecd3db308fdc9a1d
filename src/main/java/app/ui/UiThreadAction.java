/*
 * Function0 that posts a MainActivityTask to the activity's UI thread and returns Unit: kind 0
 * posts task kind 3, and every other kind posts task kind 2.
 */
package app.ui;

import com.xb.xboardnext.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UiThreadAction implements Function0
{
    public final int kind;
    public final MainActivity activity;

    public UiThreadAction(final MainActivity mainActivity, final int n) {
        this.kind = n;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        // Activity.runOnUiThread runs the task immediately when already on the UI thread and
        // queues it otherwise.
        switch (this.kind) {
            case 0: {
                this.activity.runOnUiThread(new MainActivityTask(this.activity, 3));
                break;
            }
            default: {
                this.activity.runOnUiThread(new MainActivityTask(this.activity, 2));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
