/*
 * Merges each SSDP hit into the box list, under the listeners then boxes locks, dropping hits that
 * arrive after the round was stopped or replaced.
 */
package de.zalriza.android.laborapp.boxes;

import de.zalriza.android.tr064.ssdp.SsdpListener;

import java.net.URL;

class SsdpResultListener implements SsdpListener {
	final SsdpDiscoveryRunnable owner;
	SsdpResultListener(SsdpDiscoveryRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDeviceDiscovered(boolean isTr064, String udn, URL location, String server) {
		synchronized(owner.finder.listeners) {
			if(owner.executor == owner.finder.executor) {
				synchronized(owner.finder.boxes) {
					owner.finder.boxes.addOrUpdateBox(isTr064, udn, location, server);
				}
			}
		}
	}
};
