package de.zalriza.android.laborapp.audio;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IP address handling.
 */
public class IpAddresses {
	/**
	 * Finds an IPv4 address for the given host string.
	 * @param host An IP address or hostname.
	 * @return An IPv4 address for {@code host}.
	 * @throws UnknownHostException If {@code host} could not be resolved.
	 */
	public static InetAddress resolveIpv4Address(String host) throws UnknownHostException
	{		
		// Addresses come in resolver order and the first IPv4 one wins; IPv6 results are skipped.
		for(InetAddress address: InetAddress.getAllByName(host)) {
			if(address.getClass() == Inet4Address.class) {
				return address;
			}
		}
		throw new UnknownHostException(String.format("No IPv4 address found for \"%s\"", host));
	}
	
	/**
	 * Tests whether host is a private network address.
	 * @param host An IP address or hostname.
	 * @return {@code true} if {@code host} is a private IPv4 address, {@code false} otherwise.
	 */
	public static boolean isPrivateIpv4(String host) throws UnknownHostException {
		// simple case: numeric IP address
		try {
			String[] items = host.split("\\.");
			if(items.length == 4) {
				int[] ipv4 = new int[4];
				for(int i = 0; i < 4; i++)
				{
					// Non-numeric parts throw NumberFormatException, which the catch below turns
					// into a fall-through to name resolution.
					ipv4[i] = Integer.parseInt(items[i]);
					if(ipv4[i] < 0 || ipv4[i] > 255) {
						// An out-of-range octet is caught below as well, so such a host is then
						// resolved by name.
						throw new UnknownHostException();
					}
				}
				
				// 192.168.*.*
				if(ipv4[0] == 192 && ipv4[1] == 168) {
					return true;
				} else
				// 10.*.*.*
				if(ipv4[0] == 10) {
					return true;
				} else
				// 172.16.*.* - 172.31.*.*
				if(ipv4[0] == 172 && ipv4[1] > 15 && ipv4[1] < 32) {
					return true;
				} else {
					// handled host representation as an IP address - no need to test further
					return false;
				}
			}
		} catch(Exception e) {
			// not a decimal IPv4 address
		}

		// The cast holds because resolveIpv4Address only returns Inet4Address instances or throws.
		Inet4Address address = (Inet4Address)IpAddresses.resolveIpv4Address(host);
		// isSiteLocalAddress covers the same three private ranges as the numeric checks above.
		return address.isSiteLocalAddress();
	}
}
