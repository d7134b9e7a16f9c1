/*
 * Rebuilds Call objects from a parcel and allocates typed Call arrays; it holds no state, so one
 * instance can serve every unparcelling.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped Parcelable.Creator. The overrides only delegate to the typed parseParcel and createArray
 * below.
 */
class CallCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return parseParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public Call parseParcel(Parcel source) {
        // All field reading is left to the Call Parcel constructor.
        return new Call(source);
    }

    /**
     * Slots start as null; the array's runtime type stays Call[] even though newArray returns it
     * as Object[].
     */
    public Call[] createArray(int size) {
        return new Call[size];
    }

}
