/*
 * Exposes two JavaScript-callable methods from a WebView and forwards them to an AbstractActivity.
 * updateXbData prints and swallows any exception.
 */
package com.xb.xboardnext.web;

import android.webkit.JavascriptInterface;

import io.nekohasekai.sfa.ui.shared.AbstractActivity;

import org.json.JSONObject;

public final class ActivityBridge {
    public final AbstractActivity activity;

    public ActivityBridge(AbstractActivity abstractActivity) {
        this.activity = abstractActivity;
    }

    @JavascriptInterface
    public String returnData(String str, String str2) {
        this.activity.updateConfFile(str, str2);
        // Both branches build an empty JSONObject, so JavaScript always receives "{}" after the
        // config update.
        return "undefined".equals(str2) ? new JSONObject().toString() :new JSONObject().toString();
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
