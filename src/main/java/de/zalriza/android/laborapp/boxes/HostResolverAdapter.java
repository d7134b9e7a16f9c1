/*
 * Lets the SSDP library look up host names through IpAddresses.resolveIpv4Address.
 */
package de.zalriza.android.laborapp.boxes;

import de.zalriza.android.laborapp.audio.IpAddresses;
import de.zalriza.android.tr064.ssdp.HostResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;

class HostResolverAdapter implements HostResolver {
	@Override
	public InetAddress resolve(String host) throws UnknownHostException {
		return IpAddresses.resolveIpv4Address(host);
	}
}
