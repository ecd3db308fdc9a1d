/*
 * Coroutine body that asks for VPN consent if Android still needs it, and reports whether a
 * consent screen was launched.
 */
package app.ui;

import android.content.Intent;
import android.net.VpnService;

import com.xb.xboardnext.MainActivity;

import io.nekohasekai.sfa.constant.Alert;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class PrepareVpnCoroutine extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final MainActivity activity;

    public PrepareVpnCoroutine(final MainActivity activity, final Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    public final Continuation create(final Object o, final Continuation continuation) {
        return new PrepareVpnCoroutine(this.activity, continuation);
    }

    public final Object invoke(final Object o, final Object o2) {
        // invoke returns the body's Boolean result rather than Unit.
        return ((PrepareVpnCoroutine)this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(final Object o) {
        final MainActivity activity = this.activity;
        final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(o);
        boolean b = false;
        try {
            // VpnService.prepare returns null when consent was already given, which leaves the
            // result false. A non-null Intent is launched through the activity's permission
            // launcher, and the result becomes true.
            final Intent prepare = VpnService.prepare(activity);
            if (prepare != null) {
                activity.getVpnPermissionLauncher().launch(prepare);
                b = true;
            }
        }
        catch (final Exception ex) {
            activity.onServiceAlert(Alert.RequestVPNPermission, ex.getMessage());
        }
        return b;
    }
}
