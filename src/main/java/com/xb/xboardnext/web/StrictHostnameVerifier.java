package com.xb.xboardnext.web;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import kotlin.Lazy;

public final class StrictHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        Lazy lazy = LazyServiceHolder.lazyInstance;
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
