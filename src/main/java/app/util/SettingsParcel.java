/*
 * Parcelable settings made of an int count and a boolean flag. Equality and hashing use the same
 * two fields, and writeToParcel emits them as numbered fields between G6.f and G6.g.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class SettingsParcel extends i3.a_2 {
    public int count;
    public boolean enabled;
    /**
     * Android looks up the static CREATOR by this name when reading the type back from a parcel.
     */
    public static final Parcelable.Creator<SettingsParcel> CREATOR = new u3.a_2(
            7);

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SettingsParcel)) {
            return false;
        }
        SettingsParcel settings = (SettingsParcel) obj;
        // The two fields compared here are the same ones hashed below, so equal settings always
        // hash alike.
        return this.count == settings.count
                && h3.w_2.h(this.enabled, settings.enabled);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.count, this.enabled});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned by G6.f is handed to G6.g at the end, so every field write has to
        // stay between those two calls.
        int startPos = app.util.G6.f(parcel, 20293);
        int countValue = this.count;
        // Count goes out as field 2 and the flag as field 3; the reading side must use the same
        // ids.
        app.util.G6.h(parcel, 2, 4);
        parcel.writeInt(countValue);
        // The boolean travels as an int: true becomes 1 and false becomes 0.
        int enabledValue = this.enabled ? 1 : 0;
        app.util.G6.h(parcel, 3, 4);
        parcel.writeInt(enabledValue);
        app.util.G6.g(parcel, startPos);
    }
}
