/*
 * Click handler for one of three mode tabs: Rule, direct or global. On a click it records the mode
 * string on the fragment, passes all three tab view groups to HomeFragment.applyModeHighlight, and
 * then marks the clicked tab with the selected background, its active icon and the selected text
 * color. The clicked tab is always the selected* group, and action fixes both the mode and where
 * that group goes in the argument list.
 */
package app.xboard.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.R;

/**
 * 模式切换点击监听器
 * 根据不同的action切换到对应的模式；selected* 为被点击的模式标签
 */
public final class ModeTabClickListener implements View.OnClickListener {
    /**
     * 0 means Rule, 1 means direct, and any other value means global.
     */
    public final int action;
    public final HomeFragment fragment;
    public final LinearLayout selectedLayout;
    public final ImageView selectedIcon;
    public final TextView selectedLabel;
    public final MainActivity activity;
    public final LinearLayout otherLayout;
    public final ImageView otherIcon;
    public final TextView otherLabel;
    public final LinearLayout remainingLayout;
    public final ImageView remainingIcon;
    public final TextView remainingLabel;

    public ModeTabClickListener(HomeFragment fragment, LinearLayout selectedLayout, ImageView selectedIcon, TextView selectedLabel, MainActivity activity, LinearLayout otherLayout, ImageView otherIcon, TextView otherLabel, LinearLayout remainingLayout, ImageView remainingIcon, TextView remainingLabel, int action) {
        this.action = action;
        this.fragment = fragment;
        this.selectedLayout = selectedLayout;
        this.selectedIcon = selectedIcon;
        this.selectedLabel = selectedLabel;
        this.activity = activity;
        this.otherLayout = otherLayout;
        this.otherIcon = otherIcon;
        this.otherLabel = otherLabel;
        this.remainingLayout = remainingLayout;
        this.remainingIcon = remainingIcon;
        this.remainingLabel = remainingLabel;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The stored strings are exactly Rule, direct and global, with that casing, so any
                // code that compares selectedMode must match it. The clicked group goes first in
                // the call, while for direct it goes second and for global third.
                fragment.selectedMode = "Rule";
                HomeFragment.applyModeHighlight(activity, selectedLayout, selectedIcon, selectedLabel, otherLayout, otherIcon, otherLabel, remainingLayout, remainingIcon, remainingLabel, fragment);
                // These three lines run after applyModeHighlight, so the clicked tab's look is set
                // last, whatever that call did to it.
                selectedLayout.setBackgroundResource(R.drawable.bg_selected);
                selectedIcon.setImageResource(R.drawable.ic_rule_active);
                selectedLabel.setTextColor(ContextCompat.getColor(activity, R.color.home_tab_selected_text));
                return;
            case 1:
                fragment.selectedMode = "direct";
                // The clicked group fills the second slot, between the other and remaining groups.
                HomeFragment.applyModeHighlight(activity, otherLayout, otherIcon, otherLabel, selectedLayout, selectedIcon, selectedLabel, remainingLayout, remainingIcon, remainingLabel, fragment);
                selectedLayout.setBackgroundResource(R.drawable.bg_selected);
                selectedIcon.setImageResource(R.drawable.ic_direct_active);
                selectedLabel.setTextColor(ContextCompat.getColor(activity, R.color.home_tab_selected_text));
                return;
            default:
                fragment.selectedMode = "global";
                HomeFragment.applyModeHighlight(activity, otherLayout, otherIcon, otherLabel, remainingLayout, remainingIcon, remainingLabel, selectedLayout, selectedIcon, selectedLabel, fragment);
                selectedLayout.setBackgroundResource(R.drawable.bg_selected);
                selectedIcon.setImageResource(R.drawable.ic_global_active);
                selectedLabel.setTextColor(ContextCompat.getColor(activity, R.color.home_tab_selected_text));

        }

    }
}
