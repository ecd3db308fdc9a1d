/*
 * Forwards each global-layout callback of the observed view tree to the slider's F(), the same
 * method the scroll listener calls.
 */
package com.google.android.material.slider;

import android.view.ViewTreeObserver;

public final class c_2 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BaseSlider h;

    public c_2(BaseSlider baseSlider) {
        this.h = baseSlider;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        int i = BaseSlider.b1;
        this.h.F();
    }
}
