package de.zalriza.android.laborapp.service;

/**
 * Implemented by BoxServiceBinder. ServiceConnectionClient.getBinder() returns it, null while
 * unbound. discoverBoxes also runs without a session.
 */
public interface BoxServiceApi {
	/**
	 * Force service reconnect. Does nothing if service is not connected.
	 */
	void reconnect();

	/**
	 * Unregister the SIP line and register it again. Does nothing if service is not connected.
	 */
	void reregister();

	/**
	 * Search for boxes. Listeners get onException(null) when the search has finished.
	 * 
	 * @param manualHosts
	 *          addresses to search besides the discovery, or null.
	 */
	void discoverBoxes(String[] manualHosts);

	/**
	 * Reconnect to the given box. Does nothing if service is not connected.
	 * 
	 * @param selectedBox
	 *          selected box to be started.
	 */
	void connect(String selectedBox);
	
	/**
	 * Retrieve the current error message.  May be null.
	 * 
	 * @see #clearError(ComErrorMessage)
	 */
	ComErrorMessage getError();
	
	/**
	 * Remove the currently set error message if the given message is not older. Called by an Activity after the error message has been displayed.
	 * 
	 * @param msg message object to remove, could be null.
	 */
	void clearError(ComErrorMessage msg);
	
	/**
	 * Check if the call shall be treated as "clir once".
	 * 
	 * @return true if "clir once" is enabled.
	 */
	boolean isClirOnce();
	
	/**
	 * Enables/disables "clir once".
	 * 
	 * @param clir true enables clir once, false disables it.
	 */
	void setClirOnce(boolean clir);
}
