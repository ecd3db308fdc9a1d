package app.xboard.ui;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.SearchFragment;

/**
 * Posts a SearchFragmentTask to the UI thread. Action 0 posts step 2, and any other value posts
 * step 1.
 */
public final class SearchFragmentAction implements J5.a_2 {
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
                Activity activity = (MainActivity) fragment.c();
                // Without a host activity nothing is posted.
                if (activity != null) {
                    activity.runOnUiThread(new SearchFragmentTask(fragment, 2));
                }
                return t5.o_2.a;
            }
            default: {
                SearchFragment fragment = this.fragment;
                Activity activity = (MainActivity) fragment.c();
                if (activity != null) {
                    activity.runOnUiThread(new SearchFragmentTask(fragment, 1));
                }
                return t5.o_2.a;
            }

        }

    }
}
