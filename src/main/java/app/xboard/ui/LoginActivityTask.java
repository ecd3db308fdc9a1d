/*
 * Runnable holding one step of login screen work, chosen by action and meant to be posted onto the
 * activity. Steps 2 and above only turn off the loading state.
 */
package app.xboard.ui;

import com.xb.xboardnext.ui.LoginActivity;

public final class LoginActivityTask implements Runnable {
    public final int action;
    public final LoginActivity activity;

    public LoginActivityTask(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                String setting1 = activity.getXbData("my_setting1");
                // Custom data is fetched unless both my_setting1 and my_setting2 hold non-empty
                // values; a null or empty value for either one triggers the fetch.
                if (setting1 != null && setting1.length() != 0) {
                    String setting2 = activity.getXbData("my_setting2");
                    if (setting2 != null && setting2.length() != 0) {
                        return;
                    }
                }
                activity.getCustomData();
                return;
            }
            case 1: {
                activity.initLevel();
                String url = activity.getUrl();
                // App data is synced only when no URL is set, and always after initLevel has run.
                if (url == null || url.length() == 0) {
                    activity.asyncAppData();
                }
                return;
            }
            case 2:
                activity.setLoading(false);
                return;
            default:
                activity.setLoading(false);
        }

    }
}
