/*
 * Runnable that clears the slider's active thumb by setting its index to -1, then invalidates the
 * view.
 */
package com.google.android.material.slider;

public final class d_2 implements Runnable {
    public final BaseSlider h;

    public d_2(BaseSlider baseSlider) {
        this.h = baseSlider;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = BaseSlider.b1;
        this.h.setActiveThumbIndex(-1);
        this.h.invalidate();
    }
}
