/*
 * Saved view state carrying floats h, i and k, a list j and a boolean l. It writes them after the
 * superclass data in a fixed order: h, i, j, k, then l.
 */
package com.google.android.material.slider;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import creators.ParcelableCreators;

import java.util.ArrayList;

public final class h_2 extends View.BaseSavedState {
    /**
     * The creator built with 17 must read fields back in exactly the order writeToParcel writes
     * them.
     */
    public static final Parcelable.Creator<h_2> CREATOR = new ParcelableCreators(17);
    public boolean l;
    public float k;
    public float h;
    public float i;
    public ArrayList j;

    public h_2(Parcelable parcelable) {
        super(parcelable);
    }

    public h_2(Parcel parcel) {
        super(parcel);
    }

    @Override // android.view.AbsSavedState, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeFloat(this.h);
        parcel.writeFloat(this.i);
        parcel.writeList(this.j);
        parcel.writeFloat(this.k);
        // l is written as a one-element boolean array, so the reader has to unwrap element 0.
        parcel.writeBooleanArray(new boolean[]{this.l});
    }
}
