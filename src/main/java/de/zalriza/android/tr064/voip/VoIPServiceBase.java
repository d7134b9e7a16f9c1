/*
 * Supplies the X_VoIP service type and its control path to AbstractSoapRequest for the actions in
 * this package.
 */
package de.zalriza.android.tr064.voip;

import de.zalriza.android.tr064.soap.AbstractSoapRequest;
import de.zalriza.android.tr064.soap.SoapCredentials;

public abstract class VoIPServiceBase extends AbstractSoapRequest {

   public VoIPServiceBase(SoapCredentials cred) {
      super(cred);
   }

   @Override
   public String getServiceType() {
      return "urn:dslforum-org:service:X_VoIP:1";
   }

   @Override
   public String getControlPath() {
      return "/upnp/control/x_voip";
   }
}
