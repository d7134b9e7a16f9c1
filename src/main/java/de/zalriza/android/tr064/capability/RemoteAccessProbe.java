package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

/**
 * The {@code RemoteAccessProbe} checks if the server offers the remote access UPnP
 * functions: GetInfo, GetDDNSInfo
 */
public class RemoteAccessProbe extends ServiceProbe {
	@Override
	public boolean isSupported(Tr064Capabilities capabilities) {
		// This probe is only relevant when the requested capabilities include remote access info.
		return capabilities.has(Feature.REMOTEACCESS_INFO);
	}

	/**
	 * Creates a new {@code RemoteAccessProbe} object for checking if the server offers
	 * the remote access functions in its UPnP description.
	 */
	public RemoteAccessProbe() {
		super.setActionNames(new String[] { "GetInfo", "GetDDNSInfo" });
	}

	/**
	 * Returns the UPnP features that the server supports.
	 * 
	 * @return A new {@code Tr064Capabilities} object initialized with the server's features
	 */
	@Override
	public Tr064Capabilities getState() {
		// Both GetInfo and GetDDNSInfo must be present; either one missing yields EMPTY.
		return super.actions[0].supported && super.actions[1].supported ?
				new Tr064Capabilities(Feature.REMOTEACCESS_INFO) : Tr064Capabilities.EMPTY;
	}
}
