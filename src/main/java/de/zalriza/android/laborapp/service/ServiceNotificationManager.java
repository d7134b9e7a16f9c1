package de.zalriza.android.laborapp.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.gui.FRITZApp;

/**
 * Keeps the service in the foreground with an ongoing notification showing box and SIP state.
 */
public class ServiceNotificationManager {
	private static final int NOTIFICATION_ID = 1;
	/** Service that shall hold the notification. */
	private Service service;

	/** UDN of the selected box, or null. */
	private String boxUdn = null;

	/** Last SIP state flag. */
	private boolean sipRegistered = false;
	/** Current sip registration state. */
	private int registrationState = 0;

	/** Current Notification or null, if none has been shown. */
	private Notification notification = null;

	/**
	 * Construct the notification manager.
	 * 
	 * @param service
	 *          the service that shall show the notifications. Must be valid.
	 */
	public ServiceNotificationManager(Service service) {
		this.service = service;
	}

	/**
	 * Update the current notification.
	 * 
	 * @return true if the notification has been updated, false otherwise.
	 */
	public boolean updateNotification() {
		BoxInfo selectedBox = ComSettingsChecker.getSelectedBox();
		// State changed ?
		String udn = (selectedBox == null ? null : selectedBox.getUdn());
		boolean sipRegistered = ComSettingsChecker.getState().isSipEnabled();
		int sipState = ComSettingsChecker.getSipState();
		// A change in box UDN, SIP flag or registration state rebuilds the notification. Unchanged
		// state returns false and leaves it as is.
		if (!TextUtils.equals(udn, this.boxUdn) || sipRegistered != this.sipRegistered || sipState != this.registrationState) {
			this.boxUdn = udn;
			this.sipRegistered = sipRegistered;
			this.registrationState = sipState;

			buildNotification();

			return true;
		}
		return false;
	}

	/**
	 * Reset notification and the cached state. After call the notification is not shown. Use updateNotification() to show the notification again.
	 * 
	 * @see #updateNotification()
	 */
	public void resetNotification() {
		// Cached state returns to its initial values. With no box, SIP off and state 0, the next
		// update changes nothing and no notification is shown.
		boxUdn = null;
		sipRegistered = false;
		registrationState = 0;
		hideNotification();
	}

	/**
	 * Build and show the notification, or hide it if no box is ready.
	 */
	private void buildNotification() {
		// Without a ready box the notification is removed instead of built.
		if (!ComSettingsChecker.isBoxReady()) {
			hideNotification();
		} else {
			// Built anew for every state. Ongoing keeps the user from
			// clearing it.
			Notification.Builder builder = new Notification.Builder(service)
				.setTicker(service.getResources().getText(R.string.connection_on).toString())
				.setOngoing(true);
			CharSequence contentText;
			int icon;
			// Registration state picks icon and text. Only state 1 flashes the LED.
			switch (registrationState) {
			case 1:
				icon = R.drawable.state_sipaway;
				// Example: 125 ms on plus 2875 ms off gives one short red flash every 3000 ms.
				builder.setLights(Color.RED, 125, 2875);
				contentText = service.getResources().getText(R.string.regfailed).toString();
				break;
			case 2:
				icon = R.drawable.state_sipidle;
				contentText = service.getResources().getText(R.string.reg).toString();
				break;
			case 3:
				icon = R.drawable.state_sipavailable;
				contentText = service.getResources().getText(R.string.regok).toString();
				break;
			default:
				// Other states show state_connected with SIP disabled, otherwise state_sipaway.
				icon = (!ComSettingsChecker.getState().isSipEnabled() ? R.drawable.state_connected : R.drawable.state_sipaway);
				contentText = service.getResources().getText(R.string.regno).toString();
				break;
			}

			// The PendingIntent to launch our activity if the user selects this notification
			PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
				new Intent(service, FRITZApp.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

			notification = builder.setSmallIcon(icon).setContentTitle(ActivityThemeHelper.getTitle(service))
				.setContentText(contentText).setContentIntent(contentIntent).getNotification();

			// Update service notification
			showForeground();
		}
	}

	/**
	 * Make service foreground and show current settings.
	 */
	private void showForeground() {
		// The same id replaces the shown notification, so repeated updates do not stack.
		service.startForeground(ServiceNotificationManager.NOTIFICATION_ID, this.notification);
	}

	/**
	 * Hide the notification if one is shown. If no notification is shown nohting is done.
	 */
	private void hideNotification() {
		if (this.notification != null) {
			// true also removes the notification.
			service.stopForeground(true);
			this.notification = null;
		}
	}
}
