/*
 * Holds one e-mail address of a contact with its EmailType and an optional free label, and carries
 * both through a Parcel. The label counts only when the type is OTHER. Both setType overloads and
 * setClassifier decide whether it is kept, and getLabel prefers it over the type's label.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

public class ContactEmail implements Parcelable, ContactEntry {

   public static final Parcelable.Creator CREATOR = new ContactEmailCreator();

   protected EmailType type = EmailType.OTHER;
   /**
    * null means "no custom label"; an empty string is never stored by setType(String).
    */
   protected String label = null;
   protected String address = "";

   public ContactEmail() {

   }

   public ContactEmail(final Parcel in) {
      // Restored from the ordinal written first in writeToParcel, so the EmailType order must stay
      // stable.
      type = EmailType.values()[in.readInt()];
      label = in.readString();
      address = in.readString();
   }

   public EmailType getType() {
      return type;
   }

   public void setType(final EmailType t) {
      // Clearing the label keeps an old custom label from showing when the type goes back to OTHER
      // later.
      type = t;
      label = null;
   }

   public void setType(final String label) {
      type = EmailType.OTHER;
      this.label = TextUtils.isEmpty(label) ? null : label;
   }

   /**
    * The type comes from EmailType.parseType. If that yields OTHER and the raw text starts with
    * "label:" in any case, the rest keeps its case as the label; "LABEL:Work" stores "Work".
    * Otherwise the label is left as it was.
    */
   public void setClassifier(final String rawType) {
      type = EmailType.parseType(rawType);
      if ((type == EmailType.OTHER) && rawType.toLowerCase(Locale.US).startsWith("label:")) {
         label = rawType.substring("label:".length());
      }
   }

   public String getAddress() {
      return address;
   }

   public void setAddress(final String address) {
      this.address = (address != null) ? address : "";
   }

   public void setValue(final String address) {
      setAddress(address);
   }

   public String getExportValue() {
      return getAddress();
   }

   @Override
   public String getTarget() {
      return getAddress();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeInt(type.ordinal());
      dest.writeString(label);
      dest.writeString(address);
   }

   @Override
   public String getDisplayValue(final Context context) {
      return getAddress();
   }

   @Override
   public String getLabel(final Context context) {
      // A custom label wins only with type OTHER; any other type shows its own localized label.
      if ((type == EmailType.OTHER) && !TextUtils.isEmpty(label)) {
         return label;
      }
      return type.getLabel(context);
   }

   @Override
   public String getValue() {
      return getAddress();
   }
}
