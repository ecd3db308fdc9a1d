/*
 * When an animation ends, removes every ThumbDrawable in the slider's s collection from the
 * overlay of the slider's content view, so those thumbs stop being drawn there.
 */
package com.google.android.material.slider;

import views.ViewUtils;

import drawable.ThumbDrawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewOverlay;

import java.util.Iterator;

public final class e_2 extends AnimatorListenerAdapter {
    public final BaseSlider a;

    public e_2(BaseSlider baseSlider) {
        this.a = baseSlider;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        ViewOverlay overlay;
        super.onAnimationEnd(animator);
        int i = BaseSlider.b1;
        BaseSlider baseSlider = this.a;
        // With no content view, overlay stays null and the removal loop is skipped, leaving the
        // drawables attached wherever they were.
        View contentView = ViewUtils.getContentView(baseSlider);
        if (contentView == null) {
            overlay = null;
        } else {
            overlay = contentView.getOverlay();
        }
        if (overlay != null) {
            Iterator it = baseSlider.s.iterator();
            while (it.hasNext()) {
                overlay.remove((ThumbDrawable) it.next());
            }
        }
    }
}
