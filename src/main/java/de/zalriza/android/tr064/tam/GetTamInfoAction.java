/*
 * Reads the settings of one answering machine, chosen by an index, through the X_AVM-DE_TAM SOAP
 * action GetInfo. It then fills a TamInfo with its name, enabled flag and active flag. Missing or
 * malformed numeric fields become a Tr064RequestException carrying the invalid-response message.
 */
package de.zalriza.android.tr064.tam;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.model.PortValidator;
import de.zalriza.android.tr064.model.TamInfo;
import de.zalriza.android.tr064.soap.SoapCredentials;

public class GetTamInfoAction extends TamServiceBase {

   private int tamIndex = 0;

   public GetTamInfoAction(final SoapCredentials cred, final int tamIndex) {
      super(cred);
      // The index goes through PortValidator.checkPort before it is stored and later sent as
      // NewIndex.
      PortValidator.checkPort(tamIndex, "tamIndex");
      this.tamIndex = tamIndex;
   }

   public TamInfo execute() {
      try {
         final String response = sendSecureRequest();
         final TamInfo info = new TamInfo(tamIndex);
         info.setName(extractTag("NewName", response));
         final int enable = Integer.parseInt(extractTag("NewEnable", response));
         // Only 0 and 1 are accepted; any other number is treated as an invalid response.
         switch (enable) {
         case 1:
            info.setEnabled(true);
            break;
         case 0:
            info.setEnabled(false);
            break;
         default:
            throw new Tr064RequestException(getInvalidResponseMessage());
         }
         final int status = Integer.parseInt(extractTag("NewStatus", response));
         if (status < 0) {
            throw new Tr064RequestException(getInvalidResponseMessage());
         }
         // Bit 15 (32768) of NewStatus sets the active flag; for example, status 32769 gives true
         // and 1 gives false.
         final int mask = 1 << 15;
         info.setActive((status & mask) != 0);

         return info;
      } catch (final NumberFormatException e) {
         throw new Tr064RequestException(getInvalidResponseMessage(), e);
      }
   }

   @Override
   public String getActionName() {
      return "GetInfo";
   }

   @Override
   public String getArguments() {
      return "<NewIndex>" + Integer.toString(tamIndex) + "</NewIndex>";
   }
}
