package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

/**
 * The {@code AnonymousLoginProbe} checks if the server offers the X_AVM-DE_GetAnonymousLogin
 * action, which indicates the SSO feature.
 */
public class AnonymousLoginProbe extends ServiceProbe {
	@Override
	public boolean isSupported(Tr064Capabilities capabilities) {
		// This probe is only relevant when the requested capabilities include SSO.
		return capabilities.has(Feature.SSO);
	}

	/**
	 * Creates a new {@code AnonymousLoginProbe} object for checking if the server offers the
	 * AnonymousLogin feature in its UPnP description.
	 */
	public AnonymousLoginProbe() {
		super.setActionNames(new String[] { "X_AVM-DE_GetAnonymousLogin" });
	}

	/**
	 * Returns the UPnP features that the server supports.
	 * 
	 * @return A new {@code Tr064Capabilities} object initialized with the server's features
	 */
	@Override
	public Tr064Capabilities getState() {
		// Index 0 is the only action registered, so its flag alone decides whether SSO is
		// reported.
		return super.actions[0].supported ? new Tr064Capabilities(Feature.SSO) : Tr064Capabilities.EMPTY;
	}
}
