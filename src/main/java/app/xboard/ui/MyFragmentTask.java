/*
 * Runnable holding one step of work on the profile fragment, chosen by action and posted to the UI
 * thread by FragmentUiAction. Step 1 builds the user info URL from the activity's base URL and the
 * login email and sends it with ApiClient.getJson. Steps 0 and 3 refresh the profile view, step 2
 * calls onVisitPosted, and any other value turns off loading.
 */
package app.xboard.ui;

import android.net.Uri;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.MyFragment;
import com.xb.xboardnext.vo.LoginVo;
import com.xb.xboardnext.web.ApiClient;

import io.nekohasekai.sfa.ui.shared.AbstractActivity;

import java.util.Arrays;
import java.util.Date;

public final class MyFragmentTask implements Runnable {
    public final int action;
    public final MyFragment fragment;

    public MyFragmentTask(MyFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                fragment.updateProfileView();
                return;
            case 1: {
                AbstractActivity activity = (MainActivity) fragment.getActivity();
                String email = null;
                // The activity is looked up twice; if either lookup is null, the base URL or the
                // email stays null.
                String baseUrl = activity != null ? activity.getUrl() : null;
                AbstractActivity currentActivity = (MainActivity) fragment.getActivity();
                if (currentActivity != null) {
                    LoginVo loginVo = currentActivity.getLoginVo();
                    if (loginVo != null) {
                        email = loginVo.getEmail();
                    }
                }
                // 邮箱作为查询参数，需要编码
                String url = String.format("%s/api/usconf/client/conf/user/info/get?name=%s",
                        Arrays.copyOf(new Object[]{baseUrl, Uri.encode(email)}, 2));
                // With base "B" and email "a b", the URL is
                // B/api/usconf/client/conf/user/info/get?name=a%20b; a null base prints as "null".
                // The time in milliseconds is taken just before the request and passed to the
                // callback together with the fragment and step 0.
                long time = new Date().getTime();
                ApiClient.getJson(url, new ResponseCallback(time, fragment, 0));
                return;
            }
            case 2:
                fragment.onVisitPosted();
                return;
            case 3:
                fragment.updateProfileView();
                return;
            default:
                fragment.setLoading(false);
        }

    }
}
