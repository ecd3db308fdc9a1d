/*
 * JavaScript bridge for a WebView that forwards page calls to MainActivity. The calls switch the
 * clash mode, fetch a subscription, open routes, save credentials, toggle navigation and start or
 * stop the service. Most String methods answer with a JSON object whose status field names the
 * activity's current Status, read after the action runs. Failures and calls with no action answer
 * "{}" instead. Exceptions from the activity are printed and swallowed, except in saveCredentials
 * and showNav, where they reach the caller.
 */
package com.xb.xboardnext.web;

import android.webkit.JavascriptInterface;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.vo.LoginVo;

import io.nekohasekai.sfa.constant.Status;
import io.nekohasekai.sfa.database.Profile;
import io.nekohasekai.sfa.database.Settings;

import app.ui.MainActivityTask;
import org.json.JSONObject;

public final class WebApi {
    public final MainActivity activity;

    public WebApi(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public static String emptyResult() {
        return new JSONObject().toString();
    }

    /**
     * If the status value is null or not a Status, the exception is printed and the object goes
     * back without a status key, i.e. "{}".
     */
    public final String currentStatusResult() {
        JSONObject result = new JSONObject();
        try {
            result.put("status", ((Status) this.activity.getStatusState().getValue()).name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @JavascriptInterface
    public String changeMode(String str) {
        try {
            this.activity.setClashMode(str);
            return currentStatusResult();
        } catch (Exception e) {
            e.printStackTrace();
            return emptyResult();
        }
    }

    @JavascriptInterface
    public String getNodeDelay(String str) {
        // Ignores its argument and always answers "{}".
        return emptyResult();
    }

    @JavascriptInterface
    public String initProfile(String str) {
        System.err.println("======initProfile=" + str);
        try {
            this.activity.fetchSubscription(str);
            return currentStatusResult();
        } catch (Exception e) {
            e.printStackTrace();
            return emptyResult();
        }
    }

    @JavascriptInterface
    public void openPage(String str) {
        try {
            this.activity.handleRoute(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String returnData(String str, String str2) {
        // Ignores both arguments and only reports the current status.
        return currentStatusResult();
    }

    @JavascriptInterface
    public String saveCredentials(String str) {
        // An empty string parses to null, which is passed on unchanged; malformed JSON throws
        // JsonSyntaxException out of this method.
        LoginVo loginVo = JsonUtil.gson.fromJson(str, LoginVo.class);
        this.activity.saveCredentials(loginVo);
        return currentStatusResult();
    }

    @JavascriptInterface
    public String selectNode(String str) {
        System.err.println("======selectNode=" + str);
        return emptyResult();
    }

    @JavascriptInterface
    public String showNav(String str) {
        // Only the exact string "N" calls refreshUi, on the JavaScript bridge thread. Any other
        // value, null included, posts MainActivityTask kind 4 to the UI thread.
        if ("N".equals(str)) {
            this.activity.refreshUi();
        } else {
            this.activity.runOnUiThread(new MainActivityTask(this.activity, 4));
        }
        return currentStatusResult();
    }

    @JavascriptInterface
    public String startBox(String str) {
        System.err.println("======startBox=" + str);

        long selectedProfile = Settings.INSTANCE.getSelectedProfile();

        // When Settings reports -1, the activity's selected profile id is used instead; with no
        // profile it stays -1.
        if (selectedProfile == -1) {
            Profile profile = this.activity.getSelectedProfile();
            selectedProfile = profile != null ? profile.getId() : -1L;
        }
        // Any id of zero or less skips starting the service and answers "{}". An example is -1,
        // which both lookups give when no profile is found.
        if (selectedProfile <= 0) {
            return new JSONObject().toString();
        }
        try {
            // The status returned is whatever getStatusState holds when startService returns.
            this.activity.startService();
            return currentStatusResult();
        } catch (Exception e) {
            e.printStackTrace();
            return emptyResult();
        }
    }

    @JavascriptInterface
    public String stopBox(String str) {
        System.err.println("======stopBox=" + str);
        try {
            this.activity.stopService();
            return currentStatusResult();
        } catch (Exception e) {
            e.printStackTrace();
            return emptyResult();
        }
    }

    @JavascriptInterface
    public void updateXbData(String str, String str2) {
        try {
            this.activity.updateXbData(str, str2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
