/*
 * A Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so the two always stay in step.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for a WLAN feature of the box; no request fills it yet, so it carries no data.
 */
public class WLANHybridMode implements Parcelable {

   public static final Parcelable.Creator CREATOR = new WLANHybridModeCreator();

   /**
    * Consumes no bytes, matching the empty writeToParcel.
    */
   public WLANHybridMode(final Parcel in) {

   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {

   }
}
