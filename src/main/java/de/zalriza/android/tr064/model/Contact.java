/*
 * Holds a contact's id, name and lists of ContactNumber and ContactEmail entries, and carries them
 * through a Parcel. writeToParcel and the Parcel constructor use one shared field order, and the
 * lists travel as typed lists.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Contact implements Parcelable {

   public static final Parcelable.Creator CREATOR = new ContactCreator();

   protected int contactId = 0;
   protected String name = "";
   protected ArrayList numbers = new ArrayList();
   protected ArrayList emails = new ArrayList();

   public Contact() {

   }

   /**
    * Fields are read in writeToParcel's order.
    */
   public Contact(final Parcel in) {
      contactId = in.readInt();
      name = in.readString();
      // readTypedList fills the list that was already created empty at declaration, using each
      // entry type's CREATOR.
      in.readTypedList(numbers, ContactNumber.CREATOR);
      in.readTypedList(emails, ContactEmail.CREATOR);
   }

   public void addNumber(final ContactNumber cn) {
      numbers.add(cn);
   }

   public ArrayList getNumbers() {
      return numbers;
   }

   public void addEmail(final ContactEmail ce) {
      emails.add(ce);
   }

   public ArrayList getEmails() {
      return emails;
   }

   public void setContactId(final int id) {
      contactId = id;
   }

   public String getName() {
      return name;
   }

   public void setName(final String name) {
      this.name = (name != null) ? name : "";
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeInt(contactId);
      dest.writeString(name);
      dest.writeTypedList(numbers);
      dest.writeTypedList(emails);
   }
}
