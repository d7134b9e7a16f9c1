/*
 * Sends the GetPhonebook action for one phonebook ID, placed into the argument XML as given, and
 * returns only the decoded NewPhonebookName from the reply.
 */
package de.zalriza.android.tr064.soap.xcontact;

import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * Name des Telefonbuchs
 */
public class PhoneBookNameRequest extends XContactService {

    private String phoneBookId;

    public PhoneBookNameRequest(final SoapCredentials soapCredentials, final String phoneBookId) {
        super(soapCredentials);
        this.phoneBookId = phoneBookId;
    }

    @Override
    public String getArguments() {
        return "<NewPhonebookId>" + phoneBookId + "</NewPhonebookId>";
    }

    @Override
    public String getActionName() {
        return "GetPhonebook";
    }

    public String execute() {
        return extractTag("NewPhonebookName", this.sendSecureRequest());
    }
}
