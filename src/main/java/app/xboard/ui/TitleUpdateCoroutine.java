package app.xboard.ui;

import app.binding.MainBinding;

/**
 * Sets the title and footer text once and finishes without suspending.
 */
public final class TitleUpdateCoroutine extends A5.j implements J5.e_2 {
    public final MainBinding binding;
    public final HomeFragment fragment;

    public TitleUpdateCoroutine(MainBinding mainBinding, HomeFragment fragment1, y5.d_2 continuation) {
        super(2, continuation);
        this.binding = mainBinding;
        this.fragment = fragment1;
    }

    @Override
    public final y5.d_2 create(Object obj, y5.d_2 continuation) {
        return new TitleUpdateCoroutine(binding, fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TitleUpdateCoroutine) create((T5.w_2) obj, (y5.d_2) obj2)).invokeSuspend(t5.o_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        z5.a_2 suspended = z5.a_2.COROUTINE_SUSPENDED;
        v6.j.i(obj);
        // Title and footer always show the same string, so change both together.
        binding.titleView.setText(fragment.i(2131886243 /* 0x7f1200e3 */));
        binding.footerText.setText(fragment.i(2131886243 /* 0x7f1200e3 */));
        return t5.o_2.a;
    }
}
