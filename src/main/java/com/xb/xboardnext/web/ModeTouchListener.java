/*
 * Returning true marks every touch as handled, so the attached view stops the touch from reaching
 * its own default handling.
 */
package com.xb.xboardnext.web;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that consumes every touch; mode 0 logs each touch-down.
 */
public final class ModeTouchListener implements View.OnTouchListener {
    public final int mode;

    public ModeTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                // Only ACTION_DOWN is logged, so one tap prints once rather than also for its move
                // and up events.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    System.err.println("============全屏弹窗");
                }
                return true;
            default:
                return true;
        }
    }
}
