/*
 * Adapts an H_2 target to a Kotlin no-argument function that calls one of its methods, chosen by
 * kind, and returns Unit.
 */
package app.support;

import app.support.H_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionRunner implements Function0<Object> {
    public final int kind;
    public final H_2 target;

    public ActionRunner(H_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.target.c();
                break;
            case 1:
                this.target.b();
                break;
            // Kind 1 calls b(); kind 0 and every other value fall back to c().
            default:
                this.target.c();
                break;
        }
        return Unit.INSTANCE;
    }
}
