/*
 * Reads one associated WLAN device into a WLANInfo: MAC address, IP address, authentication flag,
 * speed and signal strength. It looks the device up either by position through the generic action
 * or by MAC address through the specific action. An empty MAC address chooses the generic lookup
 * in getActionName, getArguments and execute alike.
 */
package de.zalriza.android.tr064.wlan;

import android.text.TextUtils;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.model.PortValidator;
import de.zalriza.android.tr064.model.WLANInfo;
import de.zalriza.android.tr064.soap.SoapCredentials;

public class GetWlanDeviceAction extends WlanServiceBase {

   private int deviceIndex;
   private String macAddress = null;

   public GetWlanDeviceAction(final SoapCredentials cred, final int interfaceIndex, final int index) {
      super(cred, interfaceIndex);
      // Index-based lookup: the index goes through PortValidator.checkPort and macAddress stays
      // null.
      PortValidator.checkPort(index, "deviceIndex");
      deviceIndex = index;
   }

   /**
    * MAC-based lookup: deviceIndex keeps its default 0, which is used only if macAddress is null
    * or empty.
    */
   public GetWlanDeviceAction(final SoapCredentials cred, final int interfaceIndex, final String macAddress) {
      super(cred, interfaceIndex);
      this.macAddress = macAddress;
   }

   public WLANInfo execute() {
      final String response = sendSecureRequest();
      final WLANInfo info = new WLANInfo();
      // The generic answer carries the MAC address; the specific one is keyed by it, so the
      // requested MAC is stored as is.
      if (TextUtils.isEmpty(macAddress)) {
         info.setMacAddress(extractTag("NewAssociatedDeviceMACAddress", response));
      } else {
         info.setMacAddress(macAddress);
      }
      info.setIpAddress(extractTag("NewAssociatedDeviceIPAddress", response));
      final String auth = extractTag("NewAssociatedDeviceAuthState", response);
      // Any non-empty value other than "0" counts as authenticated; otherwise setAuthenticated is
      // not called and info keeps its own default.
      if ((auth.length() > 0) && !auth.equals("0")) {
         info.setAuthenticated(true);
      }
      try {
         // Both values must parse as integers; either failure is reported as an invalid response.
         info.setSpeed(Integer.parseInt(extractTag("NewX_AVM-DE_Speed", response)));
         info.setSignalStrength(Integer.parseInt(extractTag("NewX_AVM-DE_SignalStrength", response)));
      } catch (final NumberFormatException e) {
         throw new Tr064RequestException(getInvalidResponseMessage(), e);
      }
      return info;
   }

   @Override
   public String getActionName() {
      // The same empty-MAC test drives getArguments and execute, so all three must agree.
      return TextUtils.isEmpty(macAddress) ? "GetGenericAssociatedDeviceInfo" : "GetSpecificAssociatedDeviceInfo";
   }

   @Override
   public String getArguments() {
      String args;
      if (TextUtils.isEmpty(macAddress)) {
         args = "<NewAssociatedDeviceIndex>" + Integer.toString(deviceIndex) + "</NewAssociatedDeviceIndex>";
      } else {
         args = "<NewAssociatedDeviceMACAddress>" + macAddress + "</NewAssociatedDeviceMACAddress>";
      }
      return args;
   }
}
