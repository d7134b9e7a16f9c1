/*
 * Calls the device configuration service's CreateUrlSID action, over HTTPS unless SSL is disabled,
 * and returns the decoded session ID from the NewX_AVM-DE_UrlSID tag.
 */
package de.zalriza.android.tr064.soap.deviceconfig;

import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * Service für SOAP-Requests der deviceconfig
 * <p/>
 */
public class CreateUrlSidRequest extends DeviceConfigService {
    /**
     * Constructor
     *
     * @param mSoapCredentials Server-Credentials
     */
    public CreateUrlSidRequest(final SoapCredentials mSoapCredentials) {
        super(mSoapCredentials);
    }

    @Override
    public String getActionName() {
        return "X_AVM-DE_CreateUrlSID";
    }

    public String execute() {
        return extractTag("NewX_AVM-DE_UrlSID", sendSecureRequest());
    }

    @Override
    protected String formatLogLine(final String line) {
        // Session-ID nicht ins Log schreiben
        return line.replaceAll("<NewX_AVM-DE_UrlSID>.*?</NewX_AVM-DE_UrlSID>",
                "<NewX_AVM-DE_UrlSID>***</NewX_AVM-DE_UrlSID>");
    }
}
