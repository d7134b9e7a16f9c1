/*
 * Reads the VoIP password rules, minimum length, maximum length and allowed characters, into a
 * VoIPInfoEx. It rejects answers that break their basic consistency with Tr064RequestException, as
 * it does unparsable numbers.
 */
package de.zalriza.android.tr064.voip;

import android.text.TextUtils;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.model.VoIPInfoEx;
import de.zalriza.android.tr064.soap.SoapCredentials;

public class GetVoIPInfoExAction extends VoIPServiceBase {

   public GetVoIPInfoExAction(SoapCredentials cred) {
      super(cred);
   }

   public VoIPInfoEx execute() {
      try {
         final String response = sendSecureRequest();
         final VoIPInfoEx info = new VoIPInfoEx();
         final int minLen = Integer.parseInt(extractTag("NewVoIPPasswordMinChars", response));
         // A negative minimum is treated as an invalid response.
         if (minLen < 0) {
            throw new Tr064RequestException(getInvalidResponseMessage());
         }
         info.setMinChars(minLen);
         final int maxLen = Integer.parseInt(extractTag("NewVoIPPasswordMaxChars", response));
         // The maximum must be at least the stored minimum; min 8 with max 32 passes, min 8 with
         // max 5 is rejected.
         if (maxLen < info.getMinChars()) {
            throw new Tr064RequestException(getInvalidResponseMessage());
         }
         info.setMaxChars(maxLen);
         final String allowed = extractTag("NewVoIPPasswordAllowedChars", response);
         // An empty or missing character set is treated as an invalid response.
         if (TextUtils.isEmpty(allowed)) {
            throw new Tr064RequestException(getInvalidResponseMessage());
         }
         info.setAllowedChars(allowed);
         return info;
      } catch (final NumberFormatException e) {
         throw new Tr064RequestException(getInvalidResponseMessage(), e);
      }
   }

   @Override
   public String getActionName() {
      return "GetInfoEx";
   }
}
