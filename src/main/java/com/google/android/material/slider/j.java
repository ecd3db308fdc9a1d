/*
 * Saved state that nests an h_2 state and adds a float h and an int i.
 */
package com.google.android.material.slider;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import creators.ParcelableCreators;

public final class j extends AbsSavedState {
    public static final Parcelable.Creator<j> CREATOR = new ParcelableCreators(18);
    public int i;
    public float h;

    public j(h_2 superState) {
        super(superState);
    }

    /**
     * Reads the nested state with this class's loader, then h and then i, the same order
     * writeToParcel uses after the superclass data.
     */
    public j(Parcel parcel) {
        super(parcel.readParcelable(j.class.getClassLoader()));
        this.h = parcel.readFloat();
        this.i = parcel.readInt();
    }

    @Override // android.view.AbsSavedState, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeFloat(this.h);
        parcel.writeInt(this.i);
    }
}
