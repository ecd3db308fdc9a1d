/*
 * Callback that, when invoked, posts a MyFragmentTask for the given fragment to the UI thread.
 * Action 0 posts step 2, which calls onVisitPosted; any other value posts step 1, which requests
 * the user info. It returns Unit.INSTANCE whether or not anything was posted.
 */
package app.xboard.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.MyFragment;

public final class FragmentUiAction implements Function0<Object> {
    public final int action;
    public final MyFragment fragment;

    public FragmentUiAction(MyFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0: {
                MyFragment fragment = this.fragment;
                // A fragment with no activity yields null, which passes the cast, so nothing is
                // posted. A host that is not a MainActivity throws ClassCastException here.
                Activity activity = (MainActivity) fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new MyFragmentTask(fragment, 2));
                }
                return Unit.INSTANCE;
            }
            default: {
                MyFragment fragment = this.fragment;
                Activity activity = (MainActivity) fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new MyFragmentTask(fragment, 1));
                }
                return Unit.INSTANCE;
            }

        }

    }
}
