/*
 * MediaController that, once anchored, adds an image button to its top-end corner. Tapping the
 * button hides the status and navigation bars, and the fullScreen flag limits that to the first
 * tap.
 */
package com.xb.xboardnext.web;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.xb.xboardnext.R;

/**
 * 自定义 MediaController，支持全屏按钮
 */
public class FullScreenMediaController2 extends MediaController {

    public static final int MODE_DEFAULT = 0;
    public ImageButton fullScreenButton;
    public boolean fullScreen = false;

    @Override
    public void setAnchorView(View view) {
        // super.setAnchorView rebuilds the controller's children, so the button is added
        // afterwards; each further call adds another new button.
        super.setAnchorView(view);
        ////=====android====创建全屏按钮

        fullScreenButton = new ImageButton(getContext());
        fullScreenButton.setImageResource(R.drawable.btn_collect_disabled);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.END | Gravity.TOP;
        // Margins are raw pixels, not dp, so the gap looks smaller on denser screens.
        params.rightMargin = 16;
        params.topMargin = 16;
        fullScreenButton.setLayoutParams(params);

        fullScreenButton.setOnClickListener(v -> {
            if (!fullScreen) {
                // The flags are set on the tapped button's view. fullScreen is never set back to
                // false, so later taps do nothing even after the system shows the bars again.
                v.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                fullScreen = true;
            }
        });
        addView(fullScreenButton);
    }

    protected FullScreenMediaController2(Context context) {
        super(context);
    }
}
