/*
 * Reads from the LAN security service whether anonymous login is enabled and maps the numeric flag
 * to a Boolean. The query is sent over plain HTTP because sendRequest is called with false.
 */
package de.zalriza.android.tr064.soap.lanconfigsecurity;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * Anfrage auf anonymen Zugriff
 */
public class AnonymousLoginRequest extends LanConfigSecurityService {
    /**
     * Constructor
     *
     * @param mSoapCredentials Server-Credentials
     */
    public AnonymousLoginRequest(final SoapCredentials mSoapCredentials) {
        super(mSoapCredentials);
    }

    @Override
    public String getActionName() {
        return "X_AVM-DE_GetAnonymousLogin";
    }

    public Boolean execute() {
        final int loginEnabled;
        final boolean anon;
        try {
            loginEnabled = Integer.parseInt(extractTag("NewX_AVM-DE_AnonymousLoginEnabled", sendRequest(false)));
            // Only 0 and 1 are accepted. Any other number, for example 2, throws the
            // invalid-response error rather than being read as true.
            switch (loginEnabled) {
                case 1:
                    anon = true;
                    break;
                case 0:
                    anon = false;
                    break;
                default:
                    throw new Tr064RequestException(getInvalidResponseMessage());
            }
            return anon;
        } catch (NumberFormatException e) {
            // Non-numeric or empty tag content lands here, with the parse error kept as the cause.
            throw new Tr064RequestException(getInvalidResponseMessage(), e);
        }
    }
}
