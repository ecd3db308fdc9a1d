package app.xboard.ui;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.MyFragment;

/**
 * Posts a MyFragmentTask to the UI thread. Action 0 posts step 2, and any other value posts step
 * 1.
 */
public final class FragmentUiAction implements J5.a_2 {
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
                Activity activity = (MainActivity) fragment.c();
                // Without a host activity nothing is posted, and the call still returns normally.
                if (activity != null) {
                    activity.runOnUiThread(new MyFragmentTask(fragment, 2));
                }
                return t5.o_2.a;
            }
            default: {
                MyFragment fragment = this.fragment;
                Activity activity = (MainActivity) fragment.c();
                if (activity != null) {
                    activity.runOnUiThread(new MyFragmentTask(fragment, 1));
                }
                return t5.o_2.a;
            }

        }

    }
}
