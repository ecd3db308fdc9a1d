package com.xb.xboardnext.web;

import app.fallback.DefaultLocalProvider;
import app.util.LazyFactory;
import app.timing.v_2;
import kotlin.Lazy;

public abstract class LazyServiceHolder {
    public static final Lazy lazyInstance = LazyFactory.lazy(new DefaultLocalProvider(9));

    public static final v_2 getInstance() {
        return (v_2) lazyInstance.getValue();
    }
}
