package de.zalriza.android.laborapp.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;

public class WifiLockManager {
	/** Current WiFi lock. */
	private WifiManager.WifiLock wifiLock = null;
	/** Android connectivity manager to determine whether the active network is WiFi. */
	private ConnectivityManager connectivityManager;
	/** The android wifi manager. */
	private WifiManager wifiManager;

	/**
	 * Initialize the WiFiLockManager.
	 * 
	 * @param context
	 *          the android context. Must be valid.
	 */
	public WifiLockManager(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Refresh the wifi lock with the new condition.
	 */
	public void refreshWifiLock() {
		// The lock is held only while a box is ready and the active network is Wi-Fi, connected or
		// connecting. Otherwise it is released.
		if (ComSettingsChecker.isBoxReady()) {
			// Hold the lock while the active network is WiFi
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			boolean held = (info != null
				&& info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnectedOrConnecting());
			setWifiLockHeld(held);
		} else {
			setWifiLockHeld(false);
		}
	}

	/**
	 * Reset the Wifi lock.
	 */
	public void releaseWifiLock() {
		// Releases the lock if held. It can be acquired again later.
		setWifiLockHeld(false);
	}

	/**
	 * Set the wifi lock state.
	 * 
	 * @param held
	 *          if the lock shall be acquired (true) or released (false).
	 */
	private void setWifiLockHeld(boolean held) {
		if (held) {
			// One lock is created lazily and reused. WifiLock is reference-counted by default, so
			// it is acquired only when not held and a single release frees it.
			if (this.wifiLock == null) {
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, this.getClass().getName());
				wifiLock.acquire();
			} else if (!wifiLock.isHeld())
				wifiLock.acquire();
		} else if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}

}
