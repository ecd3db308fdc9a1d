/*
 * Coroutine body that sends a selectOutbound command through a new standalone libbox command
 * client, choosing outboundTag within the group named by the string literal.
 */
package app.ui;

import io.nekohasekai.libbox.Libbox;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SelectOutboundCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final String outboundTag;

    public SelectOutboundCoroutine(String tag, Continuation continuation) {
        super(2, continuation);
        this.outboundTag = tag;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        SelectOutboundCoroutine continuation = new SelectOutboundCoroutine(this.outboundTag, completion);
        // create passes the scope argument on to the new instance.
        continuation.scope = obj;
        return continuation;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
     SelectOutboundCoroutine continuation = (SelectOutboundCoroutine)this.create(p1, (Continuation)p2);
     Unit unit = Unit.INSTANCE;
     // invoke runs the body at once and returns Unit.
     continuation.invokeSuspend(unit);
     return unit;
  }

    @Override
  public final Object invokeSuspend(Object result) {
     CoroutineScope scope = (CoroutineScope)this.scope;
    CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
     ResultKt.throwOnFailure(result);
        String tag = this.outboundTag;
    try {
         io.nekohasekai.libbox.CommandClient client = Libbox.newStandaloneCommandClient();
        client.selectOutbound("节点选择", tag);
        } catch (Throwable ex) {
        ResultKt.createFailure(ex);
     }
     return Unit.INSTANCE;
  }
}
