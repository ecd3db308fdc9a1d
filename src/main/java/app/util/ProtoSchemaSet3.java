/*
 * Singleton whose class loading runs one static chain of g0_2 calls over P_2, while its a method
 * passes the value to g0_2.h and throws the result.
 */
package app.util;

import androidx.fragment.app.g0_2;

import app.util.L_2;
import app.util.P_2;

public final class ProtoSchemaSet3 implements z4.d_2 {
    public static final ProtoSchemaSet3 INSTANCE = new ProtoSchemaSet3();

    static {
        Class<P_2> firstTag = P_2.class;
        // Only one pair is used here: L_2(1) under m and o with 2, then the outer m on P_2.class.
        g0_2.u(g0_2.m(P_2.class,
                g0_2.o(g0_2.m(firstTag, new L_2(1)), 2)));
    }

    @Override
    public final void a(Object value, Object output) {
        throw g0_2.h(value);
    }
}
