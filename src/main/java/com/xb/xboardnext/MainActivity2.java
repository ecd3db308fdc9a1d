/*
 * Activity bound to WebContentBinding through AbstractActivity. On creation it runs the base
 * setup, then applies window-inset handling to itself.
 */
package com.xb.xboardnext;

import android.os.Bundle;

import app.support.WindowInsetsHelper;

import app.binding.WebContentBinding;

import io.nekohasekai.sfa.ui.shared.AbstractActivity;

public final class MainActivity2 extends AbstractActivity<WebContentBinding> {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WindowInsetsHelper.applyWindowInsets(this);
    }
}
