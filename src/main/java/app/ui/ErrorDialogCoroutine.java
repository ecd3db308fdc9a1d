/*
 * Coroutine body that shows MainActivity's error dialog for a stored Throwable. create binds a
 * copy of the activity and error to a new continuation, and invoke runs that copy at once with
 * Unit.
 */
package app.ui;

import com.xb.xboardnext.MainActivity;

import io.nekohasekai.sfa.ktx.DialogsKt;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ErrorDialogCoroutine extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final MainActivity activity;
    public final Throwable error;

    public ErrorDialogCoroutine(final MainActivity activity, final Throwable error, final Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.error = error;
    }

    public final Continuation create(final Object o, final Continuation continuation) {
        return new ErrorDialogCoroutine(this.activity, this.error, continuation);
    }

    public final Object invoke(final Object o, final Object o2) {
        final ErrorDialogCoroutine coroutine = (ErrorDialogCoroutine)this.create(o, (Continuation)o2);
        final Unit unit = Unit.INSTANCE;
        // invoke returns Unit whatever the body returns.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure; otherwise the body has no suspension
        // point and finishes in one call.
        ResultKt.throwOnFailure(o);
        DialogsKt.errorDialogBuilder(this.activity, this.error).show();
        return Unit.INSTANCE;
    }
}
