package app.xboard.ui;

import android.widget.LinearLayout;

import app.binding.EmptyStateBinding;

public final class ItemViewHolder extends androidx.recyclerview.widget.l_2 {
    public final HomeFragment fragment;
    public final EmptyStateBinding binding;

    public ItemViewHolder(HomeFragment fragment, EmptyStateBinding binding) {
        // binding.leftPanel becomes the row's root view. It must be a LinearLayout or the cast
        // throws.
        super((LinearLayout) binding.leftPanel);
        this.fragment = fragment;
        this.binding = binding;
    }
}
