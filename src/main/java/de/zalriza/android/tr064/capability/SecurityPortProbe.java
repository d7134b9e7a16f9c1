package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

/**
 * The {@code SecurityPortProbe} checks if the server offers the GetSecurityPort action, i.e. a
 * dedicated HTTPS port for TR-064 communication.
 */
public class SecurityPortProbe extends ServiceProbe {
	@Override
	public boolean isSupported(Tr064Capabilities capabilities) {
		// This probe is only relevant when the requested capabilities include HTTPS.
		return capabilities.has(Feature.HTTPS);
	}

	/**
	 * Creates a new {@code SecurityPortProbe} object for checking if the server offers the
	 * security port feature in its UPnP description.
	 */
	public SecurityPortProbe() {
		super.setActionNames(new String[] { "GetSecurityPort" });
	}

	/**
	 * Returns the UPnP features that the server supports.
	 * 
	 * @return A new {@code Tr064Capabilities} object initialized with the server's features
	 */
	@Override
	public Tr064Capabilities getState() {
		// Index 0 is the only action registered, so its flag alone decides whether HTTPS is
		// reported.
		return super.actions[0].supported ? new Tr064Capabilities(Feature.HTTPS) : Tr064Capabilities.EMPTY;
	}
}
