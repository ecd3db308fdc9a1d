/*
 * Callback that, when invoked, hands a SearchRefreshTask to the UI thread through the host
 * activity. It always returns Unit.INSTANCE, so callers get no sign of whether a task was posted.
 */
package app.xboard.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.SearchFragment;

/**
 * Posts a SearchRefreshTask to the UI thread. Action 0 posts step 2, and any other value posts
 * step 1.
 */
public final class SearchFragmentAction implements Function0<Object> {
    public final int action;
    public final SearchFragment fragment;

    public SearchFragmentAction(SearchFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0: {
                SearchFragment fragment = this.fragment;
                // A detached fragment has a null activity, so no task is posted. A host that is
                // not a MainActivity throws ClassCastException at the cast.
                Activity activity = (MainActivity) fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new SearchRefreshTask(fragment, 2));
                }
                return Unit.INSTANCE;
            }
            default: {
                SearchFragment fragment = this.fragment;
                Activity activity = (MainActivity) fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new SearchRefreshTask(fragment, 1));
                }
                return Unit.INSTANCE;
            }

        }

    }
}
