/*
 * Resolves the given host names to addresses, skipping names that fail and dropping duplicate
 * addresses so two names for one box are probed once. If its round is still current, it submits
 * one manual probe per address and resets the retry timer. It posts no finisher itself; the probes
 * it submits do.
 */
package de.zalriza.android.laborapp.boxes;

import de.zalriza.android.laborapp.audio.IpAddresses;

import java.net.UnknownHostException;
import java.util.LinkedList;

class HostResolveRunnable implements Runnable {
	final BoxFinder finder;
	private Object executor;
	private LinkedList hosts;
	
	public HostResolveRunnable(BoxFinder finder, Object executor, LinkedList hosts) {
		this.finder = finder;
		this.executor = executor;
		this.hosts = hosts;
	}
	
	@Override
	public void run() {
		// resolve hosts
		LinkedList addresses = new LinkedList();
		for(Object o : hosts) {
			String host = (String) o;
			try {
				String address = IpAddresses.resolveIpv4Address(host).getHostAddress();
				if(!addresses.contains(address))
					addresses.add(address);
			} catch(UnknownHostException e) {}
		}
		
		synchronized(finder.listeners) {
			// The captured executor identifies the round; after a stop or a new round, the
			// resolved addresses are discarded.
			if(executor == finder.executor) {
				if(addresses.size() > 0) {
					synchronized(finder.futures) {
						for(Object o : addresses) {
							String address = (String) o;
							finder.futures.add(finder.executor.submit(
									new ManualDiscoveryRunnable(finder, finder.executor, address)));
						}
					}
				}
				// Called after the probes are added, so the delay already counts them as pending.
				finder.scheduleRetry();
			}
		}
	}
};
