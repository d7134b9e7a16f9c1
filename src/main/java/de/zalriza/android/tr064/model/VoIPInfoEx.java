/*
 * Holds the box's password rules: minimum length, maximum length and the allowed characters. They
 * travel through a Parcel in the fixed order min, max, allowed. Until the setters run, the lengths
 * are 0 and the characters "".
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The box's rules for IP phone passwords (X_VoIP GetInfoEx).
 */
public class VoIPInfoEx implements Parcelable {

   public static final Parcelable.Creator CREATOR = new VoIPInfoExCreator();

   /**
    * Both getMinChars and getMinLength return this value.
    */
   protected int minChars = 0;
   protected int maxChars = 0;
   protected String allowedChars = "";

   public VoIPInfoEx() {

   }

   /**
    * Reads in writeToParcel's order: two ints, then the string.
    */
   public VoIPInfoEx(final Parcel in) {
      minChars = in.readInt();
      maxChars = in.readInt();
      allowedChars = in.readString();
   }

   public void setMinChars(final int minChars) {
      this.minChars = minChars;
   }

   public int getMinChars() {
      return minChars;
   }

   public int getMinLength() {
      return minChars;
   }

   public void setMaxChars(final int maxChars) {
      this.maxChars = maxChars;
   }

   public int getMaxLength() {
      return maxChars;
   }

   public void setAllowedChars(final String allowedChars) {
      // Null becomes "", so getAllowedChars never returns null.
      this.allowedChars = (allowedChars != null) ? allowedChars : "";
   }

   public String getAllowedChars() {
      return allowedChars;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeInt(minChars);
      dest.writeInt(maxChars);
      dest.writeString(allowedChars);
   }
}
