/*
 * Forwards each scroll-change callback of the observed view tree to the slider's F() method,
 * passing nothing along.
 */
package com.google.android.material.slider;

import android.view.ViewTreeObserver;

public final class b_2 implements ViewTreeObserver.OnScrollChangedListener {
    public final BaseSlider a;

    public b_2(BaseSlider baseSlider) {
        this.a = baseSlider;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        int i = BaseSlider.b1;
        this.a.F();
    }
}
