/*
 * Rebuilds Contact objects from a parcel and allocates typed Contact arrays; it holds no state, so
 * one instance can serve every unparcelling.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped Parcelable.Creator. The overrides only delegate to the typed parseParcel and createArray
 * below.
 */
class ContactCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return parseParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public Contact parseParcel(Parcel source) {
        // All field reading is left to the Contact Parcel constructor.
        return new Contact(source);
    }

    /**
     * Slots start as null; the array's runtime type stays Contact[] even though newArray returns
     * it as Object[].
     */
    public Contact[] createArray(int size) {
        return new Contact[size];
    }

}
