/*
 * Mutable holder pairing an arbitrary value with a Z_2 store; both fields start null.
 */
package app.support;

import androidx.lifecycle.Z_2;

public final class ValueStoreHolder {
    public Object value;
    public Z_2 store;
}
