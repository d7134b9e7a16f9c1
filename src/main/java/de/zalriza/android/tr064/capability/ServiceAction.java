package de.zalriza.android.tr064.capability;

import java.util.ArrayList;

/**
 * The {@code ServiceAction} defines an UPNP action that has been found as XML element with its argument list in
 * the corresponding UPnP description.
 */
public class ServiceAction {
    final ServiceProbe owner;
    public String name;
    /**
     * Set only by the owning probe's parser when a matching action element ends.
     */
    public boolean supported;
    /**
     * Stays null until the action is found, then holds the collected argument names.
     */
    public ArrayList arguments;

    public ServiceAction(ServiceProbe owner, String name) {
        this.name = "";
        this.supported = false;
        this.arguments = null;
        this.owner = owner;
        this.name = name;
    }
}
