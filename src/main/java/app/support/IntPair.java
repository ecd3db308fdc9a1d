/*
 * Holds two ints; the c_2 constructor argument is not stored.
 */
package app.support;

import J5.c_2;

public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int a,int b,c_2 action){
        first =a;
        second = b;
    }
}
