/*
 * Finds the local non-loopback IPv4 interface address that shares a network with a given dotted
 * IPv4 string. findSubnetAddress parses the string into a 32-bit int and collects interface
 * addresses with listIpv4InterfaceAddresses. matchAddress is asked first with each interface's own
 * prefix length, then with fixed masks from /32 down to /8. bytesToInt and prefixToMask turn
 * addresses and prefix lengths into comparable ints; any parse or lookup failure yields null.
 */
package de.zalriza.android.tr064.http;

import android.os.Build;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * ----------------<br>
 * Helpers to check the subnet the network interface of the current device is part of<br>
 * ----------------<br>
 *
 */
public class SubnetHelper {
    /**
     * Returns the IP address (IPv4) of the current
     * network interface of the current device that
     * has the same network portion of its IP address
     * as the argument to this method.<br>
     * Will work only for API level 9+, because before
     * that the subnet mask is hidden.
     * 
     * @param ipAddressOnSameSubnet The IP address of some device that is in subnet of the network interface we need.
     * 
     * @return <b>null</b> if no suitable interface could be found.
     */
    public static InetAddress findSubnetAddress(String ipAddressOnSameSubnet) {
        InetAddress retval = null;
        
        // Interface address lookup requires API level 9, so older devices always get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                String[] org4Octets = ipAddressOnSameSubnet.split("\\.");
                
                if (org4Octets.length != 4) {
                    throw new IllegalArgumentException("Argument has to be a numeric IPv4 address");
                }
                
                byte[] octets = new byte[4];
                for (int i = 0; i < 4; ++i) {
                    // Non-numeric parts throw NumberFormatException, which the outer catch turns
                    // into a null result just like the range check.
                    int o = Integer.parseInt(org4Octets[i]);
                    
                    if (o < 0 || o > 0xFF) {
                        throw new IllegalArgumentException("Argument has to be a numeric IPv4 address");
                    }
                    
                    octets[i] = (byte)o;
                }
                
                int ip = bytesToInt(octets);
                List interfaceAddresses = listIpv4InterfaceAddresses();
                
                // Mask 0 tells matchAddress to use each interface's own prefix length.
                retval = matchAddress(interfaceAddresses, ip, 0);
                
                // There is no getNetworkMask() method in java.net.InterfaceAddress.
                // Thus we have to go with the assumption that the network portion
                // of the subnet mask of an interface is specified by its prefix length
                // (As there is a method getNetworkPrefixLength()).
                for (short n = 32; retval == null && n >= 8; -- n) {
                    // Fallback: n = 32 requires an exact address match, and each step widens the
                    // network by one bit down to /8, so the longest matching prefix wins.
                    retval = matchAddress(interfaceAddresses, ip, prefixToMask(n));
                }
            } catch (Exception ex) {
                Log.w("NetworkInterfaceAddressHelper", "Error checking subnet for \"" + ipAddressOnSameSubnet + "\"", ex);
                retval = null;
            }
        }
        
        return retval;
    }
    
    
    /**
     * Retrieves a list of addresses of all IPv4 interfaces of the current device.
     * These are all addresses of <i>all</i> network interfaces. No matter if 
     * the interface is currently connected to some network at the moment.<br>
     * The list may be empty but is never <b>null</b>.
     * 
     * @return A list of {@linkplain java.net.InterfaceAddress} objects. 
     *         Possibly empty but never <b>null</b>.
     * 
     * @throws SocketException If the network interfaces could not be queried.
     */
    private static List listIpv4InterfaceAddresses() throws SocketException {
        List retval = new ArrayList();
        
        Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface iface = (NetworkInterface)networkInterfaces.nextElement();
            
            // Loopback interfaces are skipped, so a loopback address is never returned.
            if (iface.isLoopback()) {
                continue;
            }
            
            Iterator addresses = iface.getInterfaceAddresses().iterator();
            while (addresses.hasNext()) {
                InterfaceAddress address = (InterfaceAddress)addresses.next();
                // Only IPv4 addresses are kept, because bytesToInt reads exactly four bytes.
                if (Inet4Address.class.isAssignableFrom(address.getAddress().getClass())) {
                    retval.add(address);
                }
            }
        }
        
        return retval;
    }
    
    /**
     * Checks whether one of the given interface addresses is part of the same 
     * subnet as the <code>ip</code> argument.
     * 
     * @param interfaceAddresses Interface addresses to check.
     * @param ip IPv4 address as integer.
     * @param mask if != 0 use it instead of <code>interfaceAddress</code>'s own network mask.
     * 
     * @return <b>null</b> if no interface address was matched.
     */
    private static InetAddress matchAddress(List interfaceAddresses, int ip, int mask) {
        Iterator it = interfaceAddresses.iterator();
        while (it.hasNext()) {
            InterfaceAddress iaddress = (InterfaceAddress)it.next();
            
            int m;
            if (mask == 0) {
                m = prefixToMask(iaddress.getNetworkPrefixLength());
            } else {
                m = mask;
            }
            
            int maskedInterfaceIp = (m & bytesToInt(iaddress.getAddress().getAddress()));
            int maskedIp = (m & ip);
            
            // The first match in list order is returned; later matching interfaces are ignored.
            if (maskedIp == maskedInterfaceIp) {
                return iaddress.getAddress();
            }
        }
        
        return null;
    }
    
    /**
     * Packs big-endian; the & 0xFF strips sign extension so byte -64 contributes 0xC0, e.g.
     * {192,168,178,1} becomes 0xC0A8B201.
     */
    private static int bytesToInt(byte[] bytes) {
        int retval = 0;
        
        for (int i = 0; i < 4; ++i) {
            retval = (retval << 8) | (bytes[i] & 0xFF);
        }
        
        return retval;
    }
    
    /**
     * EXAMPLE:<br>
     * <code>prefixLength == 24</code> leads to the result <code>0xFFFFFF00</code>
     */
    private static int prefixToMask(short prefixLength) {
        int retval = 0;
        // Starts at the top bit and shifts it right unsigned so each pass sets the next lower bit;
        // a prefix of 0 or below yields 0, and above 32 the bit has shifted out, leaving
        // 0xFFFFFFFF.
        int bit = 0x80000000;
        
        for (int i = prefixLength; i > 0; -- i) {
            retval |= bit;
            bit = (bit >>> 1);
        }
        
        return retval;
    }
}
