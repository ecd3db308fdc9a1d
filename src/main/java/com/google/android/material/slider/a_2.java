/*
 * Drives a float-valued ValueAnimator's frames for the slider: each update copies the animated
 * fraction into every ThumbDrawable in the slider's s collection and invalidates it. It then asks
 * the slider for a single redraw on the next animation frame.
 */
package com.google.android.material.slider;

import android.animation.ValueAnimator;

import animation.CubicBezierInterpolator;

import drawable.ThumbDrawable;

import java.util.Iterator;

public final class a_2 implements ValueAnimator.AnimatorUpdateListener {
    public final BaseSlider a;

    public a_2(BaseSlider baseSlider) {
        this.a = baseSlider;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = BaseSlider.b1;
        // The cast expects an animator built over float values; an int or object animator would
        // throw ClassCastException here.
        float fraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        BaseSlider baseSlider = this.a;
        Iterator it = baseSlider.s.iterator();
        while (it.hasNext()) {
            ThumbDrawable thumbDrawable = (ThumbDrawable) it.next();
            thumbDrawable.fraction = fraction;
            thumbDrawable.scaleFraction = fraction;
            // Only interpolatedFraction is eased by the curve; fraction and scaleFraction keep the
            // raw linear value.
            thumbDrawable.interpolatedFraction = CubicBezierInterpolator.interpolate(0.0f, 1.0f, 0.19f, 1.0f, fraction);
            thumbDrawable.invalidateSelf();
        }
        baseSlider.postInvalidateOnAnimation();
    }
}
