package app.xboard.ui;

import com.xb.xboardnext.MainActivity;

/**
 * Hands options loading to the UI thread and finishes without waiting for it.
 */
public final class ActivityUiCoroutine extends A5.j implements J5.e_2 {
    public final MainActivity activity;
    public final HomeFragment fragment;

    public ActivityUiCoroutine(MainActivity mainActivity, HomeFragment fragment1, y5.d_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.fragment = fragment1;
    }

    @Override
    public final y5.d_2 create(Object obj, y5.d_2 continuation) {
        return new ActivityUiCoroutine(activity, fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ActivityUiCoroutine) create((T5.w_2) obj, (y5.d_2) obj2)).invokeSuspend(t5.o_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        z5.a_2 suspended = z5.a_2.COROUTINE_SUSPENDED;
        v6.j.i(obj);
        // runOnUiThread runs at once when already on the UI thread, otherwise it queues the task.
        activity.runOnUiThread(new OptionsLoadRunnable(activity, fragment));
        return t5.o_2.a;
    }
}
