/*
 * Fixes the service type and control path shared by the call list and phonebook actions.
 * Subclasses add the action name, optional arguments and reply handling on top of the inherited
 * sendRequest and extractTag.
 */
package de.zalriza.android.tr064.soap.xcontact;

import de.zalriza.android.tr064.soap.AbstractSoapRequest;
import de.zalriza.android.tr064.soap.SoapCredentials;

/**
 * Abstrakter Service für Anruflisten- und Telefonbuchabfragen
 */
public abstract class XContactService extends AbstractSoapRequest {

    /**
     * Constructor
     *
     * @param soapCredentials SOAP-Credentials
     */
    public XContactService(final SoapCredentials soapCredentials) {
        super(soapCredentials);
    }

    @Override
    public String getServiceType() {
        return "urn:dslforum-org:service:X_AVM-DE_OnTel:1";
    }

    @Override
    public String getControlPath() {
        return "/upnp/control/x_contact";
    }
}
