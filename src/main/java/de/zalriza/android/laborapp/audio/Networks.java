/*
 * Collects the IPv4 addresses of interfaces that are up, keeping loopback addresses apart as a
 * fallback.
 */
package de.zalriza.android.laborapp.audio;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Local addresses of this device.
 */
public class Networks {

	/**
	 * The IPv4 addresses of the network interfaces that are up, to send SSDP searches from. The
	 * loopback address is used only when there is no other.
	 */
	public static ArrayList localAddresses(Context context) throws SocketException {
		ArrayList<InetAddress> result = new ArrayList<InetAddress>();
		ArrayList<InetAddress> loopback = new ArrayList<InetAddress>();
		// Interfaces that are down are skipped together with all their addresses.
		for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!iface.isUp())
				continue;
			for (InetAddress address : Collections.list(iface.getInetAddresses())) {
				// IPv6 addresses are ignored.
				if (address instanceof Inet4Address)
					(address.isLoopbackAddress() ? loopback : result).add(address);
			}
		}
		// If no interface is up, both lists are empty and an empty list is returned.
		return result.isEmpty() ? loopback : result;
	}
}
