/*
 * Result callback for TAM loads: onSuccess carries the device id the result belongs to, and
 * onError may receive a null exception.
 */
package de.zalriza.android.laborapp.gui;

public interface ResultCallback {
	public void onSuccess( String uniqueDeviceName, Object result );
	public void onError( Exception ex );
}
