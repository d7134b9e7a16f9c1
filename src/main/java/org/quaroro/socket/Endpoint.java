package org.quaroro.socket;

/**
 * This class represents an endpoint, specified as an address and a port.
 */

public class Endpoint {

    /**
     * Host address
     */
    HostAddress address;

    /**
     * IP Port
     */
    int port;

    /**
     * Constructor initializes from a host name and a port
     * <p>
     *
     * @param address Host address as String
     * @param port    IP Port
     */

    public Endpoint(String address, int port) {
        // The name is only stored here. Resolution happens later, through HostAddress.
        assign(new HostAddress(address), port);
    }

    /**
     * Constructor initializes from an existing Endpoint
     * <p>
     *
     * @param source Existing endpoint
     */

    public Endpoint(Endpoint source) {
        // Shares the source's HostAddress instance, so clone does too.
        assign(source.address, source.port);
    }

    /**
     * Initializes host address and port
     * <p>
     *
     * @param address Host address
     * @param port    IP Port
     */

    private void assign(HostAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    /**
     * Gets the Endpoint address
     * <p>
     *
     * @return The Endpoint address
     */

    public HostAddress getAddress() {
        return address;
    }

    /**
     * Gets the Endpoint port
     * <p>
     *
     * @return The Endpoint port
     */

    public int getPort() {
        return port;
    }

    /**
     * Returns a duplicate of this object.
     * <p>
     *
     * @return Duplicate object
     */

    public Object clone() {
        return new Endpoint(this);
    }

    /**
     * Returns true if and only if the other object is an Endpoint, and
     * contains same values (address and port).
     * <p>
     *
     * @param other Other object
     * @return true if and only if other object is similar to this one
     */

    public boolean equals(Object other) {
        try {
            Endpoint object = (Endpoint) other;
            // A non-Endpoint, a null other or a null address falls through to false. Addresses
            // compare by their string form, so a name and its numeric address differ.
            return (port == object.port) && address.equals(object.address);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns a string representation of the object.
     * <p>
     *
     * @return A String object representing this object.
     */

    public String toString() {
        return address.toString() + ":" + port;
    }

}
