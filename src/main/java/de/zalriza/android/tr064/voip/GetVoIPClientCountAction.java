/*
 * Asks the VoIP service how many clients exist and returns that count. Text that cannot be parsed
 * as a number becomes a Tr064RequestException.
 */
package de.zalriza.android.tr064.voip;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.soap.SoapCredentials;

public class GetVoIPClientCountAction extends VoIPServiceBase {

   public GetVoIPClientCountAction(SoapCredentials cred) {
      super(cred);
   }

   public Integer execute() {
      try {
         final String response = sendSecureRequest();
         // Integer.parseInt's int is autoboxed to the Integer return type.
         return Integer.parseInt(extractTag("NewX_AVM-DE_NumberOfClients", response));
      } catch (final NumberFormatException e) {
         throw new Tr064RequestException(getInvalidResponseMessage(), e);
      }
   }

   @Override
   public String getActionName() {
      return "X_AVM-DE_GetNumberOfClients";
   }
}
