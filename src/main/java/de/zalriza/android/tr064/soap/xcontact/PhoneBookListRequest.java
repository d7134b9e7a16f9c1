/*
 * Returns the phonebook IDs split from the comma-separated NewPhonebookList value. An empty value
 * yields a one-element array holding the empty string.
 */
package de.zalriza.android.tr064.soap.xcontact;

import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * Liefert die Telefonbuch-IDs
 */
public class PhoneBookListRequest extends XContactService {

    public PhoneBookListRequest(final SoapCredentials soapCredentials) {
        super(soapCredentials);
    }

    @Override
    public String getActionName() {
        return "GetPhonebookList";
    }

    public String[] execute() {
        final String phoneBookListStr = extractTag("NewPhonebookList", this.sendSecureRequest());
        return phoneBookListStr.split(",");
    }
}
