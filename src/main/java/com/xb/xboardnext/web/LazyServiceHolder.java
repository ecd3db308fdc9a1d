/*
 * Builds one OkHttpClient lazily from DefaultLocalProvider(9) on first getInstance call, then
 * always returns it.
 */
package com.xb.xboardnext.web;

import app.fallback.DefaultLocalProvider;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;
import kotlin.Lazy;

public abstract class LazyServiceHolder {
    public static final Lazy lazyInstance = LazyKt.lazy(new DefaultLocalProvider(9));

    public static final OkHttpClient getInstance() {
        return (OkHttpClient) lazyInstance.getValue();
    }
}
