/*
 * Recreates WLANInfo objects from a Parcel for Android's Parcelable system; createFromParcel and
 * newArray forward to typed helpers.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

class WLANInfoCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return parseParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public WLANInfo parseParcel(Parcel source) {
        return new WLANInfo(source);
    }

    /**
     * A size of zero yields an empty array; every entry starts as null.
     */
    public WLANInfo[] createArray(int size) {
        return new WLANInfo[size];
    }

}
