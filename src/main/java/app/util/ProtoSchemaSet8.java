/*
 * Singleton whose class loading makes one g0_2 call over P_2, while its a method passes the value
 * to g0_2.h and throws the result.
 */
package app.util;

import androidx.fragment.app.g0_2;

import app.util.L_2;
import app.util.P_2;

public final class ProtoSchemaSet8 implements z4.d_2 {
    public static final ProtoSchemaSet8 INSTANCE = new ProtoSchemaSet8();

    static {
        // The shallowest form: a single m on P_2.class around L_2(1), with no o step.
        g0_2.u(g0_2.m(P_2.class, new L_2(1)));
    }

    @Override
    public final void a(Object value, Object output) {
        throw g0_2.h(value);
    }
}
