package org.quaroro.socket;

import android.text.TextUtils;

import de.zalriza.android.laborapp.audio.IpAddresses;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class represents a host address, either by hostname, or by address.
 */
public class HostAddress {

    /**
     * If this is null or empty, getDefaultHost falls back to the loopback address 127.0.0.1.
     */
    private static String defaultHost = null;

    /**
     * Host name
     */
    String host;

    /**
     * Host address
     */
    InetAddress address;

    /**
     * Constructor initializes from an existing host address
     * <p>
     *
     * @param address Existing host address
     */

    HostAddress(InetAddress address) {
        // Only the address is set. The host stays null until toString derives it from the address.
        assign(null, address);
    }

    /**
     * Assign members to the given values
     * <p>
     *
     * @param host    Host name
     * @param address Host address
     */

    private void assign(String host, InetAddress address) {
        this.host = host;
        this.address = address;
    }

    /**
     * Updates address from host, if necessary
     * <p>
     *
     * @return Good InetAddress, or null if unknown host
     */

    InetAddress resolve() {
        // Resolves at most once while it succeeds. A cached address is returned as is, and a
        // failed lookup leaves null, so the next call tries again.
        if (address == null)
            try {
                address = IpAddresses.resolveIpv4Address(host);
            } catch (UnknownHostException e) {
                address = null;
            }
        return address;
    }

    /**
     * Constructor initializes from host name
     * <p>
     *
     * @param host Host name
     */

    public HostAddress(String host) {
        assign(host, null);
    }

    /**
     * Constructor initializes from another HostAddress
     * <p>
     *
     * @param source Other host address
     */

    public HostAddress(HostAddress source) {
        // Shares the same InetAddress instance with the source rather than resolving again.
        assign(source.host, source.address);
    }

    /**
     * Return a duplicate of this object.
     * <p>
     *
     * @return Duplicated HostAddress
     */

    public Object clone() {
        return new HostAddress(this);
    }

    /**
     * Returns true if and only if the other object is an HostAddress
     * with the same string representation.
     * <p>
     *
     * @param other The object being compared
     * @return true if both objects are similar
     */

    public boolean equals(Object other) {
        try {
            // A non-HostAddress, a null other, or a null string on this side all end in the catch
            // and give false.
            return toString().equals(((HostAddress) other).toString());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns a String representation of the HostAddress.
     * <p>
     *
     * @return String representation of the HostAddress
     */

    public String toString() {
        // Writes the numeric form into host on the first call, so toString has a side effect. It
        // returns null when neither field is set.
        if ((host == null) && (address != null))
            host = address.getHostAddress();
        return host;
    }

    /**
     * Creates a host address by resolving a String
     * <p>
     *
     * @param host Host name or address string
     * @return Corresponding HostAddress
     * @throws java.net.UnknownHostException
     */

    public static HostAddress fromHost(String host) throws UnknownHostException {
        // Resolves eagerly, unlike the String constructor, so an unknown host throws here instead
        // of showing up later as a null from resolve.
        InetAddress address = IpAddresses.resolveIpv4Address(host);
        return new HostAddress(address);
    }

    /**
     * Gets default local host as string
     * <p>
     *
     * @return Default host
     */

    public static String getDefaultHost() {
        return TextUtils.isEmpty(defaultHost) ? "127.0.0.1" : defaultHost;
    }

    /**
     * Sets default local host
     * <p>
     *
     * @param host Default host, or null
     */

    public static void setDefaultHost(String host) {
        defaultHost = host;
    }

}
