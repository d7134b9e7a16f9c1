/*
 * Reports the WAN online monitor feature only when all six traffic counter and link property
 * actions are supported. The constructor registers the names, getState checks the resulting
 * actions, and isSupported tests a capability set for the same feature.
 */
package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

public class WanOnlineMonitorService extends ServiceProbe {

    @Override
    public boolean isSupported(Tr064Capabilities capabilities) {
        return capabilities.has(Feature.WAN_ONLINE_MONITOR);
    }

    public WanOnlineMonitorService() {
        this.setActionNames(new String[] {
                "GetCommonLinkProperties",
                "GetTotalBytesSent",
                "GetTotalBytesReceived",
                "GetTotalPacketsSent",
                "GetTotalPacketsReceived",
                "X_AVM-DE_GetOnlineMonitor"
        });
    }

    @Override
    public Tr064Capabilities getState() {
        // A single unsupported action, including the vendor-specific X_AVM-DE_GetOnlineMonitor,
        // makes the result EMPTY.
        for (ServiceAction action : actions) {
            if (!action.supported) return Tr064Capabilities.EMPTY;
        }
        return new Tr064Capabilities(Feature.WAN_ONLINE_MONITOR);
    }
}
