/*
 * Fixes the service type and control path for device configuration actions. Subclasses add only
 * the action name and reply handling, and sendRequest turns these into the SOAPACTION header and
 * endpoint URL.
 */
package de.zalriza.android.tr064.soap.deviceconfig;

import de.zalriza.android.tr064.soap.AbstractSoapRequest;
import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * SOAP-Configuration der deviceconfig
 */
public abstract class DeviceConfigService extends AbstractSoapRequest {
    public DeviceConfigService(final SoapCredentials mSoapCredentials) {
        super(mSoapCredentials);
    }

    @Override
    public String getServiceType() {
        return "urn:dslforum-org:service:DeviceConfig:1";
    }

    @Override
    public String getControlPath() {
        return "/upnp/control/deviceconfig";
    }
}
