/*
 * Coroutine body that posts MainActivityTask kind 6 to the UI thread. activity is used for
 * runOnUiThread and activityForUi is passed to the task; create copies both into the new instance.
 */
package app.ui;

import com.xb.xboardnext.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class UiThreadCoroutine extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final MainActivity activity;
    public final MainActivity activityForUi;

    public UiThreadCoroutine(final MainActivity activity, final MainActivity activity2, final Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.activityForUi = activity2;
    }

    public final Continuation create(final Object o, final Continuation continuation) {
        return new UiThreadCoroutine(this.activity, this.activityForUi, continuation);
    }

    public final Object invoke(final Object o, final Object o2) {
        final UiThreadCoroutine coroutine = (UiThreadCoroutine)this.create(o, (Continuation)o2);
        final Unit unit = Unit.INSTANCE;
        // invoke runs the body at once and returns Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resumed value before posting; the body has no suspension point and
        // finishes in one call.
        ResultKt.throwOnFailure(o);
        this.activity.runOnUiThread(new MainActivityTask(this.activityForUi, 6));
        return Unit.INSTANCE;
    }
}
