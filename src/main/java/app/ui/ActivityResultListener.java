/*
 * Handles a boolean permission result for MainActivity, where kind selects which request is being
 * answered and what follows it.
 */
package app.ui;

import android.os.Build;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.xb.xboardnext.MainActivity;

import io.nekohasekai.sfa.constant.Alert;
import io.nekohasekai.sfa.database.Settings;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ActivityResultListener implements ActivityResultCallback<Boolean> {
    public final int kind;
    public final MainActivity activity;

    public ActivityResultListener(MainActivity activity, int kindIndex) {
        this.kind = kindIndex;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Boolean activityResult) {
        MainActivity activity = this.activity;
        int kind = this.kind;

        boolean granted = activityResult.booleanValue();

        // Java matches cases by value, so placing default before case 2 does not change dispatch;
        // every branch ends in break.
        switch (kind) {
            case 1:
                if (granted) {
                    activity.startService();
                } else {
                    activity.onServiceAlert(Alert.RequestVPNPermission, null);
                }
                break;
            // Applies to any kind other than 0, 1 or 2. On API 29 (Q) and above a grant opens the
            // location dialog, below that it starts the service, and a denial does nothing.
            default:
                if (granted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.showLocationDialog();
                    } else {
                        activity.startService();
                    }
                }
                break;
            case 2:
                // When dynamic notifications are off, the result does not matter and the
                // service-start coroutine launches on the IO dispatcher in the activity's
                // lifecycle scope. Only a denial with them on raises the alert.
                if (!Settings.INSTANCE.getDynamicNotification() || granted) {
                    LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(activity);
                    BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                            (coroutineScope, continuation) -> ServiceStartCoroutineKt.ServiceStartCoroutine(activity, continuation));
                } else {
                    activity.onServiceAlert(Alert.RequestNotificationPermission, null);
                }
                break;
            // A denial here is silent.
            case 0:
                if (granted) {
                    activity.startService();
                }
                break;
        }
    }
}
