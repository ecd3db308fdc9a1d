/*
 * Runnable that calls o.x on the slider with the stored index h and the constant 4.
 */
package com.google.android.material.slider;

public final class f_2 implements Runnable {
    public int h;
    public final BaseSlider i;

    public f_2(BaseSlider baseSlider) {
        this.i = baseSlider;
        this.h = -1;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.i.o.x(this.h, 4);
    }
}
