/*
 * Fixes the service type and control path shared by device information actions. sendRequest uses
 * them for the SOAPACTION header, the body element's namespace and the endpoint path, while
 * subclasses add the action.
 */
package de.zalriza.android.tr064.soap.deviceinfo;

import de.zalriza.android.tr064.soap.AbstractSoapRequest;
import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * SOAP-Konfiguration der Geräteinformationen
 */
public abstract class DeviceInfoService extends AbstractSoapRequest {
    /**
     * Constructor
     *
     * @param mSoapCredentials Server-Credentials
     */
    public DeviceInfoService(final SoapCredentials mSoapCredentials) {
        super(mSoapCredentials);
    }

    @Override
    public String getServiceType() {
        return "urn:dslforum-org:service:DeviceInfo:1";
    }

    @Override
    public String getControlPath() {
        return "/upnp/control/deviceinfo";
    }
}
