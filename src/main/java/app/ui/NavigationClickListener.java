/*
 * Click handler whose kind picks the action: 0 pops the fragment back stack, 1 opens the /plan
 * route for a logged-in user, and any other kind only prompts a login check.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.xb.xboardnext.MainActivity;

public final class NavigationClickListener implements View.OnClickListener
{
    public final int kind;
    public final MainActivity activity;

    public NavigationClickListener(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                final FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
                supportFragmentManager.popBackStack();
                break;
            }
            case 1: {
                if (this.activity.isLogin()) {
                    this.activity.handleRoute("/plan");
                    break;
                }
                // Logged-out users get checkLoginState instead of the route.
                this.activity.checkLoginState();
                break;
            }
            default: {
                // When the user is logged in, this kind does nothing.
                if (!this.activity.isLogin()) {
                    this.activity.checkLoginState();
                    break;
                }
                break;
            }
        }
    }
}
