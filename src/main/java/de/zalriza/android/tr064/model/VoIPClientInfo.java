/*
 * Carries one IP phone client's settings between Android components as a Parcelable. Each setter
 * turns null into "", so every string getter returns a non-null value; several getters are
 * alternative names for the same field. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them: id, username, registrar, phone name, outgoing number, client
 * id.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IP phone client of the box (X_VoIP GetClient). The id is the client index; a negative id
 * marks "no more clients allowed".
 */
public class VoIPClientInfo implements Parcelable {

   /**
    * Android looks up this static field by the name CREATOR when it rebuilds the object from a
    * Parcel.
    */
   public static final Parcelable.Creator CREATOR = new VoIPClientInfoCreator();

   protected int id;
   protected String username = "";
   protected String registrar = "";
   protected String phoneName = "";
   protected String outgoingNumber = "";
   protected String clientId = "";

   public VoIPClientInfo(final int index) {
      id = index;
   }

   /**
    * Must read in writeToParcel's order. If a field is added to one method but not the other,
    * every later field is read into the wrong slot.
    */
   public VoIPClientInfo(final Parcel in) {
      id = in.readInt();
      username = in.readString();
      registrar = in.readString();
      phoneName = in.readString();
      outgoingNumber = in.readString();
      clientId = in.readString();
   }

   public int getId() {
      return id;
   }

   public void setUsername(final String username) {
      this.username = (username != null) ? username : "";
   }

   public String getUsername() {
      return username;
   }

   /**
    * Reads the same field as getUsername; the two spellings are interchangeable.
    */
   public String getUserName() {
      return username;
   }

   public void setRegistrar(final String registrar) {
      this.registrar = (registrar != null) ? registrar : "";
   }

   public void setPhoneName(final String phoneName) {
      this.phoneName = (phoneName != null) ? phoneName : "";
   }

   /**
    * Returns the same field as getTti.
    */
   public String getName() {
      return phoneName;
   }

   /**
    * The phone name is what the app stores as the box's telephony identity.
    */
   public String getTti() {
      return phoneName;
   }

   public void setOutgoingNumber(final String number) {
      outgoingNumber = (number != null) ? number : "";
   }

   /**
    * Returns the same field as getPhoneNumber.
    */
   public String getNumber() {
      return outgoingNumber;
   }

   public String getPhoneNumber() {
      return outgoingNumber;
   }

   public void setClientId(final String clientId) {
      this.clientId = (clientId != null) ? clientId : "";
   }

   /**
    * The client id (GetClient2), which the app compares with its device profile.
    */
   public String getDeviceId() {
      return clientId;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      // This write order is the read order of the Parcel constructor.
      dest.writeInt(id);
      dest.writeString(username);
      dest.writeString(registrar);
      dest.writeString(phoneName);
      dest.writeString(outgoingNumber);
      dest.writeString(clientId);
   }
}
