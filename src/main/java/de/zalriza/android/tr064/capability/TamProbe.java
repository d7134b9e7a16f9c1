package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

/**
 * The {@code TamProbe} checks if the server offers the Telefon Anrufbeantworter (TAM) UPnP functions: GetInfo,
 * SetEnable. Both functions are required.
 */
public class TamProbe extends ServiceProbe {
    @Override
    public boolean isSupported(Tr064Capabilities capabilities) {
        return capabilities.has(Feature.TAM);
    }

    /**
     * Creates a new {@code TamProbe} object for checking if the server offers the
     * "Telefon Anrufbeantworter" (TAM) functions in its UPnP description.
     */
    public TamProbe() {
        super.setActionNames(new String[]{"GetInfo", "SetEnable"});
    }

    /**
     * Returns the UPnP features that the server supports.
     * 
     * @return A new {@code Tr064Capabilities} object initialized with the server's features
     */
    @Override
    public Tr064Capabilities getState() {
        // Every registered action must be present; a single missing one yields the shared EMPTY.
        for (ServiceAction action : super.actions) {
            if (!action.supported) {
                return Tr064Capabilities.EMPTY;
            }
        }

        // Reached only when GetInfo and SetEnable were both found.
        return new Tr064Capabilities(Feature.TAM);
    }
}
