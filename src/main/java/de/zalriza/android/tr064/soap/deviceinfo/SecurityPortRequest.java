/*
 * Asks the device information service for its HTTPS port and returns the number as an Integer. The
 * request is sent without transport encryption.
 */
package de.zalriza.android.tr064.soap.deviceinfo;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * Anfrage nach dem definierten SSL-Port.
 */
public class SecurityPortRequest extends DeviceInfoService {
    /**
     * Constructor
     *
     * @param soapCredentials Server-Credentials
     */
    public SecurityPortRequest(final SoapCredentials soapCredentials) {
        super(soapCredentials);
    }

    @Override
    public String getActionName() {
        return "GetSecurityPort";
    }

    public Integer execute() {
        try {
            // Abfrage ohne SSL (keine Übertragungsverschlüsselung)
            return Integer.parseInt(extractTag("NewSecurityPort", sendRequest(false)));
        } catch (NumberFormatException e) {
            // Non-numeric content ends up here with the parse error kept as the cause. This
            // includes the empty string that extractTag returns for an empty reply.
            throw new Tr064RequestException(getInvalidResponseMessage(), e);
        }
    }
}
