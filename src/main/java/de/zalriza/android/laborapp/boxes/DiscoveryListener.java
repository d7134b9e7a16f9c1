/*
 * Callback run on the finisher's thread when a discovery round ends.
 */
package de.zalriza.android.laborapp.boxes;

public interface DiscoveryListener {
	public void onFinished();
}
