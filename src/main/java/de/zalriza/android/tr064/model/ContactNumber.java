/*
 * Holds one phone number with a PhoneType and an optional custom label, and serves it both as a
 * list entry and as a parcel. Setters turn null into an empty string, so number and quickDial are
 * never null, while label may be null. Value, target, display value and export value are all the
 * raw number, unchanged. writeToParcel and the Parcel constructor must keep the same field order.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A phone number of a contact, with its type or a custom label.
 */
public class ContactNumber implements Parcelable, ContactEntry {

   /**
    * Framework entry point for unparcelling; ContactNumberCreator supplies the instances.
    */
   public static final Parcelable.Creator CREATOR = new ContactNumberCreator();

   /**
    * A label is only meaningful together with type OTHER.
    */
   protected PhoneType type = PhoneType.OTHER;
   protected String label = null;
   protected String number = "";
   protected String quickDial = "";

   public ContactNumber() {

   }

   /**
    * Goes through setValue, so a null number becomes an empty string.
    */
   public ContactNumber(final String number) {
      setValue(number);
   }

   public ContactNumber(final Parcel in) {
      // Type travels as its ordinal, so reordering PhoneType breaks parcels.
      type = PhoneType.values()[in.readInt()];
      label = in.readString();
      number = in.readString();
      quickDial = in.readString();
   }

   public void setType(final PhoneType t) {
      // A standard type clears any custom label.
      type = t;
      label = null;
   }

   /**
    * A type name (phone book "type" attribute) sets that type; any other text becomes the label of
    * type OTHER, and an empty text is stored as no label.
    */
   public void setType(final String text) {
      // When parseType does not recognise the text, e.g. a user-entered label, the text is kept as
      // the label and shows up in getLabel and getTypeName(false).
      final PhoneType t = PhoneType.parseType(text);
      if (t != null) {
         setType(t);
      } else {
         type = PhoneType.OTHER;
         label = TextUtils.isEmpty(text) ? null : text;
      }
   }

   /**
    * For export a custom label gives "other", the box knows only its own type names.
    */
   public String getTypeName(final boolean forExport) {
      // Only OTHER with a non-empty label shows the label; a standard type always yields its own
      // type name.
      if (!forExport && (type == PhoneType.OTHER) && !TextUtils.isEmpty(label)) {
         return label;
      }
      return type.getTypeName();
   }

   public void setQuickDial(final String quickDial) {
      this.quickDial = (quickDial != null) ? quickDial : "";
   }

   public String getNumber() {
      return number;
   }

   public String getNumberText() {
      return number;
   }

   public void setNumberText(final String number) {
      setValue(number);
   }

   @Override
   public String getValue() {
      return number;
   }

   public void setValue(final String number) {
      this.number = (number != null) ? number : "";
   }

   public String getExportValue() {
      return number;
   }

   @Override
   public String getLabel(final Context context) {
      // The custom label wins only for OTHER; otherwise the type's localized label is returned.
      if ((type == PhoneType.OTHER) && !TextUtils.isEmpty(label)) {
         return label;
      }
      return type.getLabel(context);
   }

   @Override
   public String getTarget() {
      return number;
   }

   @Override
   public String getDisplayValue(final Context context) {
      return number;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeInt(type.ordinal());
      // Order must match the Parcel constructor: type ordinal, label, number, quickDial.
      dest.writeString(label);
      dest.writeString(number);
      dest.writeString(quickDial);
   }
}
