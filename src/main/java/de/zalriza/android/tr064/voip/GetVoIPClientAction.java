/*
 * Reads one VoIP client by index and fills a VoIPClientInfo with its username, registrar, phone
 * name and outgoing number. With extended set, it calls the second variant of the action and also
 * reads the client id. Required tags let extractTag's Tr064RequestException propagate, while
 * optional ones swallow it.
 */
package de.zalriza.android.tr064.voip;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.model.PortValidator;
import de.zalriza.android.tr064.model.VoIPClientInfo;
import de.zalriza.android.tr064.soap.SoapCredentials;

public class GetVoIPClientAction extends VoIPServiceBase {

   private int clientIndex = 0;
   private boolean extended = false;

   public GetVoIPClientAction(final SoapCredentials cred, final int index, final boolean extended) {
      super(cred);
      // The index goes through PortValidator.checkPort; the extended flag picks both the action
      // name and whether a client id is read.
      PortValidator.checkPort(index, "index");
      clientIndex = index;
      this.extended = extended;
   }

   public VoIPClientInfo execute() {
      final String response = sendSecureRequest();
      final VoIPClientInfo info = new VoIPClientInfo(clientIndex);
      info.setUsername(extractTag("NewX_AVM-DE_ClientUsername", response));
      info.setRegistrar(extractTag("NewX_AVM-DE_ClientRegistrar", response));
      info.setPhoneName(extractTag("NewX_AVM-DE_PhoneName", response));
      // When extractTag throws for a missing outgoing number, the field is simply left unset on
      // info.
      try {
         info.setOutgoingNumber(extractTag("NewX_AVM-DE_OutGoingNumber", response));
      } catch (final Tr064RequestException e) {
         // Element ist optional
      }
      if (extended) {
         try {
            info.setClientId(extractTag("NewX_AVM-DE_ClientId", response));
         } catch (final Tr064RequestException e) {
            // Element ist optional
         }
      }
      return info;
   }

   @Override
   public String getActionName() {
      // The same extended flag decides this name and the client id read in execute, so they stay
      // in step.
      return extended ? "X_AVM-DE_GetClient2" : "X_AVM-DE_GetClient";
   }

   @Override
   public String getArguments() {
      return "<NewX_AVM-DE_ClientIndex>" + Integer.toString(clientIndex) + "</NewX_AVM-DE_ClientIndex>";
   }
}
