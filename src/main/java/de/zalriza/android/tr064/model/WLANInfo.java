/*
 * Holds one WLAN station's MAC and IP address, authentication flag, link speed, signal strength
 * and SSID. These are filled through setters and carried through a Parcel. The Parcel constructor
 * reads in exactly writeToParcel's order, with the boolean sent as an int. String setters turn
 * null into "", so getters never return null.
 */
package de.zalriza.android.tr064.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WLAN station as the box sees it (WLANConfiguration Get...AssociatedDeviceInfo), plus the SSID
 * of its network.
 */
public class WLANInfo implements Parcelable {

   public static final Parcelable.Creator CREATOR = new WLANInfoCreator();

   protected String macAddress = "";
   protected String ipAddress = "";
   protected boolean authenticated = false;
   protected int speed = 0;
   protected int signalStrength = 0;
   protected String ssid = "";

   public WLANInfo() {

   }

   public WLANInfo(final Parcel in) {
      macAddress = in.readString();
      ipAddress = in.readString();
      // Any non-zero int reads as true, which matches the 1 that writeToParcel writes for true.
      authenticated = in.readInt() != 0;
      speed = in.readInt();
      signalStrength = in.readInt();
      ssid = in.readString();
   }

   public void setMacAddress(final String macAddress) {
      this.macAddress = (macAddress != null) ? macAddress : "";
   }

   public String getMacAddress() {
      return macAddress;
   }

   public void setIpAddress(final String ipAddress) {
      this.ipAddress = (ipAddress != null) ? ipAddress : "";
   }

   public void setAuthenticated(final boolean authenticated) {
      this.authenticated = authenticated;
   }

   /**
    * Active means authenticated with the box.
    */
   public boolean isActive() {
      // Returns the same flag that setAuthenticated stored.
      return authenticated;
   }

   public void setSpeed(final int speed) {
      this.speed = speed;
   }

   /**
    * The link speed the box reports.
    */
   public int getBandwidth() {
      // Returns the value setSpeed stored, unconverted.
      return speed;
   }

   public void setSignalStrength(final int signalStrength) {
      this.signalStrength = signalStrength;
   }

   public int getSignalStrength() {
      return signalStrength;
   }

   public void setSsid(final String ssid) {
      this.ssid = (ssid != null) ? ssid : "";
   }

   public String getSsid() {
      return ssid;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeString(macAddress);
      dest.writeString(ipAddress);
      // Parcel has no plain boolean write here, so true goes out as 1 and false as 0.
      dest.writeInt(authenticated ? 1 : 0);
      dest.writeInt(speed);
      dest.writeInt(signalStrength);
      dest.writeString(ssid);
   }
}
