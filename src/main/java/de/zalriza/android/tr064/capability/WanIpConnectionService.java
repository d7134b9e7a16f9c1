/*
 * Reports the WAN IP connection feature only when every listed port mapping and external address
 * action is supported. The constructor registers the names and getState checks the resulting
 * actions; isSupported tests a capability set for the same feature.
 */
package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

public class WanIpConnectionService extends ServiceProbe {

    @Override
    public boolean isSupported(Tr064Capabilities capabilities) {
        return capabilities.has(Feature.WAN_IP_CONNECTION);
    }

    public WanIpConnectionService() {
        setActionNames(new String[] {
                "GetPortMappingNumberOfEntries",
                "GetGenericPortMappingEntry",
                "GetSpecificPortMappingEntry",
                "AddPortMapping",
                "DeletePortMapping",
                "GetExternalIPAddress"
        });
    }

    @Override
    public Tr064Capabilities getState() {
        // One unsupported action among the six, even GetExternalIPAddress alone, yields EMPTY;
        // there is no partial feature.
        for (ServiceAction action : actions) {
            if (!action.supported) return Tr064Capabilities.EMPTY;
        }
        return new Tr064Capabilities(Feature.WAN_IP_CONNECTION);
    }
}
