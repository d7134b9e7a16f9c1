/*
 * Provides the WLANConfiguration service type and control path for one interface. The interface
 * index sets both, so each action in this package addresses one interface.
 */
package de.zalriza.android.tr064.wlan;

import de.zalriza.android.tr064.soap.AbstractSoapRequest;
import de.zalriza.android.tr064.soap.SoapCredentials;

public abstract class WlanServiceBase extends AbstractSoapRequest {

   private int interfaceIndex;

   public WlanServiceBase(final SoapCredentials cred, final int interfaceIndex) {
      super(cred);
      // Indices start at 1; 0 or negative is rejected before any request is built.
      if (interfaceIndex <= 0) {
         throw new IllegalArgumentException("Argument interfaceIndex must not be equal or less 0.");
      }
      this.interfaceIndex = interfaceIndex;
   }

   @Override
   public String getServiceType() {
      // For example, interface 2 gives service type "...WLANConfiguration:2" and control path
      // "/upnp/control/wlanconfig2".
      return "urn:dslforum-org:service:WLANConfiguration:" + Integer.toString(interfaceIndex);
   }

   @Override
   public String getControlPath() {
      return "/upnp/control/wlanconfig" + Integer.toString(interfaceIndex);
   }
}
