package com.xb.xboardnext.web;

import android.webkit.JavascriptInterface;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.vo.LoginVo;

import io.nekohasekai.sfa.constant.Status;
import io.nekohasekai.sfa.database.Profile;
import io.nekohasekai.sfa.database.Settings;

import app.ui.MainActivityTask;
import app.result.Factory;

public final class WebApi {
    public final MainActivity activity;

    public WebApi(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public static String emptyResult() {
        return new Factory( 9).toString();
    }

    public final String currentStatusResult() {
        Factory result = new Factory( 9);
          ((Status) this.activity.statusState.d()).name();
        return result.toString();
    }

    @JavascriptInterface
    public String changeMode(String str) {
        try {
            this.activity.setClashMode2(str);
            return currentStatusResult();
        } catch (Exception e) {
            e.printStackTrace();
            return emptyResult();
        }
    }

    @JavascriptInterface
    public String getNodeDelay(String str) {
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
        return currentStatusResult();
    }

    @JavascriptInterface
    public String saveCredentials(String str) {
        LoginVo loginVo = (LoginVo) JsonUtil.gson.b(LoginVo.class, str);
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

        if (selectedProfile == -1) {
            Profile profile = this.activity.selectedProfile;
            selectedProfile = profile != null ? profile.getId() : -1L;
        }
        if (selectedProfile <= 0) {
            return new Factory( 9).toString();
        }
        try {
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
