/*
 * Supplies the X_AVM-DE_TAM service type and its control path to AbstractSoapRequest for every
 * action in this package.
 */
package de.zalriza.android.tr064.tam;

import de.zalriza.android.tr064.soap.AbstractSoapRequest;
import de.zalriza.android.tr064.soap.SoapCredentials;

public abstract class TamServiceBase extends AbstractSoapRequest {

   public TamServiceBase(final SoapCredentials cred) {
      super(cred);
   }

   @Override
   public String getServiceType() {
      return "urn:dslforum-org:service:X_AVM-DE_TAM:1";
   }

   @Override
   public String getControlPath() {
      return "/upnp/control/x_tam";
   }
}
