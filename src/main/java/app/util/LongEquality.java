/*
 * Static long equality test with primitive ==.
 */
package app.util;

public abstract class LongEquality {
    public static final boolean areEqual(long first, long second) {
        return first == second;
    }
}
