/*
 * Runs the body of one coroutine-style step that makes a single call, adapter.a.b(), on the
 * adapter it holds. create builds a fresh copy bound to the same adapter and a new continuation,
 * and invoke chains create and then invokeSuspend.
 */
package app.xboard.ui;

public final class AdapterLoadCoroutine extends A5.j implements J5.e_2 {
    public final ClashModeAdapter adapter;

    public AdapterLoadCoroutine(ClashModeAdapter clashModeAdapter, y5.d_2 continuation) {
        super(2, continuation);
        this.adapter = clashModeAdapter;
    }

    @Override
    public final y5.d_2 create(Object obj, y5.d_2 continuation) {
        return new AdapterLoadCoroutine(adapter, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Casts both arguments, builds a new instance through create, and runs its body at once
        // with t5.o_2.a as input, so each invoke works on a fresh object.
        return ((AdapterLoadCoroutine) create((T5.w_2) obj, (y5.d_2) obj2)).invokeSuspend(t5.o_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        z5.a_2 suspended = z5.a_2.COROUTINE_SUSPENDED;
        v6.j.i(obj);
        adapter.a.b();
        return t5.o_2.a;
    }
}
