/*
 * Builds ContactNumber objects and arrays for Android's Parcel machinery; callers that know the
 * type can call parseParcel and createArray directly and skip the cast from Object.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped Parcelable.Creator. The overrides only delegate to the typed parseParcel and createArray
 * below.
 */
class ContactNumberCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return parseParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public ContactNumber parseParcel(Parcel source) {
        // All field reading is left to the ContactNumber Parcel constructor.
        return new ContactNumber(source);
    }

    public ContactNumber[] createArray(int size) {
        // The array starts with every slot null; the caller fills the slots.
        return new ContactNumber[size];
    }

}
