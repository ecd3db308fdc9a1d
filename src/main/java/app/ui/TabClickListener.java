/*
 * Tab click handler that puts tab 1 behind login. A logged-out tap on tab 1 calls checkLoginState
 * instead; any other tab, or tab 1 when logged in, is selected directly.
 */
package app.ui;

import android.view.View;

import com.xb.xboardnext.MainActivity;

public final class TabClickListener implements View.OnClickListener
{
    public final MainActivity activity;
    public final int tabIndex;

    public TabClickListener(final MainActivity activity, final int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public final void onClick(final View view) {
        final MainActivity activity = this.activity;
        if (!activity.isLogin() && this.tabIndex == 1) {
            activity.checkLoginState();
        }
        else {
            activity.selectTab(this.tabIndex);
        }
    }
}
