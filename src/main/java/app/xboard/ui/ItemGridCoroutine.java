/*
 * Coroutine-style step that shows a list of items as a grid on the home screen. It hides the card,
 * sets a ClashModeAdapter built from the fragment, items and keyword, calls fragment.H(), and then
 * sets a grid layout whose column count follows the item count.
 */
package app.xboard.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.binding.HomeBinding;

public final class ItemGridCoroutine extends A5.j implements J5.e_2 {
    public final HomeBinding binding;
    public final HomeFragment fragment;
    public final List items;
    public final String keyword;

    public ItemGridCoroutine(HomeBinding mainBinding, HomeFragment fragment1, List list, String string, y5.d_2 continuation) {
        super(2, continuation);
        this.binding = mainBinding;
        this.fragment = fragment1;
        this.items = list;
        this.keyword = string;
    }

    @Override
    public final y5.d_2 create(Object obj, y5.d_2 continuation) {
        return new ItemGridCoroutine(binding, fragment, items, keyword, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ItemGridCoroutine) create((T5.w_2) obj, (y5.d_2) obj2)).invokeSuspend(t5.o_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int columnCount;
        z5.a_2 suspended = z5.a_2.COROUTINE_SUSPENDED;
        v6.j.i(obj);
        // The value 8 is View.GONE, so the card is removed from layout, not just made invisible.
        binding.card.setVisibility(8);
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setAdapter(new ClashModeAdapter(fragment, items, keyword));
        fragment.H();
        // The column count is the item count, capped at 3. For example, 2 items give 2 columns and
        // 7 items give 3. An empty list gives 0.
        columnCount = items.size() < 3 ? items.size() : 3;
        recyclerView.setLayoutManager(new GridLayoutManager(columnCount));
        return t5.o_2.a;
    }
}
