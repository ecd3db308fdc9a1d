/*
 * Parcelable pairing a string array with an int level, written as field 2 for the level and field
 * 3 for the tags between G6.f and G6.g.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

public final class TagListParcel extends i3.a_2 {
    public String[] tags;
    public int level;
    public static final Parcelable.Creator<TagListParcel> CREATOR = new u3.a_2(
            9);

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int startPos = app.util.G6.f(parcel, 20293);
        int levelValue = this.level;
        app.util.G6.h(parcel, 2, 4);
        parcel.writeInt(levelValue);
        // The tags array is passed to G6.c exactly as stored, after the level and before G6.g
        // closes the block.
        app.util.G6.c(parcel, 3, this.tags);
        app.util.G6.g(parcel, startPos);
    }
}
