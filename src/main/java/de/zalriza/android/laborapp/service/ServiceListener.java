package de.zalriza.android.laborapp.service;

/**
 * Listener interface used to distribute status of the current service to
 * clients.
 */
public interface ServiceListener {
	/**
	 * Listeners are held weakly. onException receives null when discovery finished.
	 */
	void onStateChanged();

	void onException(Exception ex);

	void onError(ComErrorMessage msg);
}
