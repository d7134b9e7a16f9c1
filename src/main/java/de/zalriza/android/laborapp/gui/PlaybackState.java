package de.zalriza.android.laborapp.gui;

/**
 * Zustandsbestimmung fuer die Darstellung von Downloads und Anrufbeantworter-Elementen in der Anrufdetail-Activity.
 */
public enum PlaybackState {
	/**
	 * IDLE after teardown or error, LOADING while downloading, PLAYING from the moment playback
	 * starts.
	 */
	IDLE, LOADING, PLAYING;
}
