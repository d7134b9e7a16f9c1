/*
 * Fixes the service type and control path for LAN security actions. sendRequest combines them with
 * each subclass's action name into the SOAPACTION header, the body element and the endpoint URL.
 */
package de.zalriza.android.tr064.soap.lanconfigsecurity;

import de.zalriza.android.tr064.soap.AbstractSoapRequest;
import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * Service für die LAN-Sicherheitseinstellungen
 * <p/>
 */
public abstract class LanConfigSecurityService extends AbstractSoapRequest {
    public LanConfigSecurityService(final SoapCredentials mSoapCredentials) {
        super(mSoapCredentials);
    }

    @Override
    public String getServiceType() {
        return "urn:dslforum-org:service:LANConfigSecurity:1";
    }

    @Override
    public String getControlPath() {
        return "/upnp/control/lanconfigsecurity";
    }
}
