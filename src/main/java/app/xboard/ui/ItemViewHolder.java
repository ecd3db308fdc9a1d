/*
 * View holder for one row of the home list, keeping the binding and owning fragment for later use
 * and showing error dialogs in the row's context.
 */
package app.xboard.ui;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.EmptyStateBinding;

import io.nekohasekai.sfa.ktx.DialogsKt;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final HomeFragment fragment;
    public final EmptyStateBinding binding;

    public ItemViewHolder(HomeFragment fragment, EmptyStateBinding binding) {
        // The row's root view is the binding's leftPanel, cast to LinearLayout.
        super((LinearLayout) binding.leftPanel);
        this.fragment = fragment;
        this.binding = binding;
    }

    /**
     * A failed mode switch of this row is shown in an error dialog.
     */
    public void showError(Throwable error) {
        DialogsKt.errorDialogBuilder(itemView.getContext(), error).show();
    }
}
