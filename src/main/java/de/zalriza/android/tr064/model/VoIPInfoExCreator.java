/*
 * Turns a Parcel back into a VoIPInfoEx, and allocates VoIPInfoEx arrays, for Android's Parcelable
 * unmarshalling.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

class VoIPInfoExCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return parseParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    /**
     * Typed entry point that the Object-returning createFromParcel delegates to, so package code
     * can get a VoIPInfoEx without a cast.
     */
    public VoIPInfoEx parseParcel(Parcel source) {
        return new VoIPInfoEx(source);
    }

    public VoIPInfoEx[] createArray(int size) {
        return new VoIPInfoEx[size];
    }

}
