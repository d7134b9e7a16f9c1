/*
 * Writes a VoIP client's password, phone name, outgoing number and optionally its client id. A
 * non-null client id switches to the second action variant. Values are HTML-escaped before being
 * put into the SOAP arguments, and logged request lines have the password value replaced.
 */
package de.zalriza.android.tr064.voip;

import android.text.TextUtils;

import de.zalriza.android.tr064.model.PortValidator;
import de.zalriza.android.tr064.soap.SoapCredentials;

public class SetVoIPClientAction extends VoIPServiceBase {

   private int clientIndex = 0;
   private String clientPassword;
   private String phoneName;
   private String outgoingNumber;
   private String clientId = null;

   /**
    * The index goes through PortValidator.checkPort; a null outgoing number is stored as "", so
    * that element is always sent.
    */
   public SetVoIPClientAction(final SoapCredentials cred, final int index, final String password, final String phoneName,
         final String outgoingNumber) {
      super(cred);
      PortValidator.checkPort(index, "index");
      clientIndex = index;
      clientPassword = password;
      this.phoneName = phoneName;
      this.outgoingNumber = (outgoingNumber != null) ? outgoingNumber : "";
   }

   public SetVoIPClientAction(final SoapCredentials cred, final int index, final String password,
         final String phoneName, final String outgoingNumber, final String clientId) {
      this(cred, index, password, phoneName, outgoingNumber);
      this.clientId = clientId;
   }

   /**
    * The response goes to checkFault before true is returned, so a fault answer does not report
    * success.
    */
   public Boolean execute() {
      final String response = sendSecureRequest();
      checkFault(response);
      return true;
   }

   // Passwort im Log maskieren
   @Override
   protected String formatLogLine(final String line) {
      final StringBuilder b = new StringBuilder();
      // Only the first password element on a line is masked.
      final int tagStart = line.indexOf("<NewX_AVM-DE_ClientPassword>");
      if (tagStart > -1) {
         // 28 is the length of "<NewX_AVM-DE_ClientPassword>", so valueStart points just past the
         // opening tag.
         final int valueStart = tagStart + 28;
         b.append(line.substring(0, valueStart));
         b.append("SECRET");
         // The closing tag is searched from valueStart onward; if it is absent, the rest of the line is
         // dropped after SECRET.
         final int closeTagStart = line.indexOf("</NewX_AVM-DE_ClientPassword>", valueStart);
         if (closeTagStart > -1) {
            b.append(line.substring(closeTagStart));
         }
      } else {
         b.append(line);
      }
      return b.toString();
   }

   @Override
   public String getActionName() {
      // A non-null clientId also adds the NewX_AVM-DE_ClientId element in getArguments, so the
      // name and the arguments change together.
      return (clientId == null) ? "X_AVM-DE_SetClient" : "X_AVM-DE_SetClient2";
   }

   @Override
   public String getArguments() {
      // Element order is index, password, phone name, outgoing number, then the optional client
      // id.
      String args = "<NewX_AVM-DE_ClientIndex>" + Integer.toString(clientIndex) + "</NewX_AVM-DE_ClientIndex>";
      args += "<NewX_AVM-DE_ClientPassword>" + escape(clientPassword) + "</NewX_AVM-DE_ClientPassword>";
      args += "<NewX_AVM-DE_PhoneName>" + escape(phoneName) + "</NewX_AVM-DE_PhoneName>";
      args += "<NewX_AVM-DE_OutGoingNumber>" + escape(outgoingNumber) + "</NewX_AVM-DE_OutGoingNumber>";
      if (clientId != null) {
         args += "<NewX_AVM-DE_ClientId>" + escape(clientId) + "</NewX_AVM-DE_ClientId>";
      }
      return args;
   }

   // XML-Sonderzeichen in Werten maskieren
   private static String escape(final String value) {
      // TextUtils.htmlEncode replaces <, >, &, ' and " with entities, so values cannot break the
      // XML element structure.
      return (value != null) ? TextUtils.htmlEncode(value) : null;
   }
}
