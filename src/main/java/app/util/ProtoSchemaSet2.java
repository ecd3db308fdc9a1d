/*
 * Singleton whose class loading runs one static chain of g0_2 calls over P_2, while its a method
 * passes the value to g0_2.h and throws the result.
 */
package app.util;

import androidx.fragment.app.g0_2;

import app.util.L_2;
import app.util.P_2;

public final class ProtoSchemaSet2 implements z4.d_2 {
    public static final ProtoSchemaSet2 INSTANCE = new ProtoSchemaSet2();

    static {
        // All ten locals hold the same P_2.class; their naming only mirrors the depth at which
        // each is used below.
        Class<P_2> firstTag = P_2.class;
        Class<P_2> secondTag = P_2.class;
        Class<P_2> thirdTag = P_2.class;
        Class<P_2> fourthTag = P_2.class;
        Class<P_2> fifthTag = P_2.class;
        Class<P_2> sixthTag = P_2.class;
        Class<P_2> seventhTag = P_2.class;
        Class<P_2> eighthTag = P_2.class;
        Class<P_2> ninthTag = P_2.class;
        Class<P_2> tenthTag = P_2.class;
        // Read from the inside out: L_2(1), then ten pairs of m on a tag and o with n for n from 2
        // to 11, then an outer m on P_2.class. Adding a level means one more m and o pair with the
        // next number, 12.
        g0_2.u(g0_2.m(P_2.class,
                g0_2.o(g0_2.m(tenthTag,
                g0_2.o(g0_2.m(ninthTag,
                g0_2.o(g0_2.m(eighthTag,
                g0_2.o(g0_2.m(seventhTag,
                g0_2.o(g0_2.m(sixthTag,
                g0_2.o(g0_2.m(fifthTag,
                g0_2.o(g0_2.m(fourthTag,
                g0_2.o(g0_2.m(thirdTag,
                g0_2.o(g0_2.m(secondTag,
                g0_2.o(g0_2.m(firstTag, new L_2(1)), 2)), 3)), 4)), 5)), 6)), 7)),
                8)), 9)), 10)), 11)));
    }

    @Override
    public final void a(Object value, Object output) {
        throw g0_2.h(value);
    }
}
