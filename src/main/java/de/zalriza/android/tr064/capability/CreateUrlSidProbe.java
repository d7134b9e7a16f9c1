package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

/**
 * The {@code CreateUrlSidProbe} checks if the server offers the X_AVM-DE_CreateUrlSID action,
 * which provides a session ID for accessing URLs.
 */
public class CreateUrlSidProbe extends ServiceProbe {
	@Override
	public boolean isSupported(Tr064Capabilities capabilities) {
		// This probe is only relevant when the requested capabilities include the URL-SID feature.
		return capabilities.has(Feature.SID_FOR_URLS);
	}

	/**
	 * Creates a new {@code CreateUrlSidProbe} object for checking if the server offers the
	 * URL-SID action in its UPnP description.
	 */
	public CreateUrlSidProbe() {
		super.setActionNames(new String[] { "X_AVM-DE_CreateUrlSID" });
	}

	/**
	 * Returns the UPnP features that the server supports.
	 * 
	 * @return A new {@code Tr064Capabilities} object initialized with the server's features
	 */
	@Override
	public Tr064Capabilities getState() {
		// Index 0 is the single action set in the constructor; the shared EMPTY is returned when
		// the server lacks it.
		return super.actions[0].supported ? new Tr064Capabilities(Feature.SID_FOR_URLS) : Tr064Capabilities.EMPTY;
	}
}
