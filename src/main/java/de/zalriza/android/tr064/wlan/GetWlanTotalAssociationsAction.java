/*
 * Returns how many devices are associated with one WLAN interface. A failed request becomes 0,
 * while a non-numeric answer is still an error.
 */
package de.zalriza.android.tr064.wlan;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.soap.SoapCredentials;

public class GetWlanTotalAssociationsAction extends WlanServiceBase {

   public GetWlanTotalAssociationsAction(SoapCredentials cred, int interfaceIndex) {
      super(cred, interfaceIndex);
   }

   public Integer execute() {
      Integer result;
      try {
         final String response = sendSecureRequest();
         result = Integer.parseInt(extractTag("NewTotalAssociations", response));
      } catch (final Tr064RequestException e) {
         result = 0;
      } catch (final NumberFormatException e) {
         throw new Tr064RequestException(getInvalidResponseMessage(), e);
      }
      return result;
   }

   @Override
   public String getActionName() {
      return "GetTotalAssociations";
   }
}
