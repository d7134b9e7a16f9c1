/*
 * Reports which VoIP configuration features a device offers, based on which of six named actions
 * were found supported. The constructor registers the action names, and getState reads the
 * resulting actions by position, so the order of names here fixes the meaning of each index.
 * isSupported checks whether a capability set already holds either VoIP feature.
 */
package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

public class VoipConfService extends ServiceProbe {

    @Override
    public boolean isSupported(Tr064Capabilities capabilities) {
        return (capabilities.has(Feature.VOIP_CONF) || capabilities.has(Feature.VOIP_CONF_ID));
    }

    public VoipConfService() {
        setActionNames(new String[] {
                               "GetInfoEx",
                               "X_AVM-DE_GetNumberOfClients",
                               "X_AVM-DE_GetClient",
                               "X_AVM-DE_SetClient",
                               "X_AVM-DE_DeleteClient",
                               "X_AVM-DE_GetClient2"
                       });
    }

    @Override
    public Tr064Capabilities getState() {
        // the first five actions are required, the last one is optional
        boolean allSupported = true;
        // Stops at the first unsupported action among indices 0 to 4; if index 2 is unsupported,
        // for example, the result is EMPTY even when index 5 is supported.
        for (int i = 0; allSupported && (i < 5); ++i) {
            allSupported = actions[i].supported;
        }
        Tr064Capabilities capabilities;
        if (allSupported) {
            capabilities = new Tr064Capabilities(Feature.VOIP_CONF);
            // Index 5 is X_AVM-DE_GetClient2, so VOIP_CONF_ID is only ever added on top of
            // VOIP_CONF.
            if (actions[5].supported) {
                capabilities.add(Feature.VOIP_CONF_ID);
            }
        } else {
            capabilities = Tr064Capabilities.EMPTY;
        }
        return capabilities;
    }
}
