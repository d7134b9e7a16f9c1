/*
 * Receives loaded VoIP client infos for one box and reports one boolean for that box: true when
 * some client has no phone number, false otherwise or on error. The same value goes to the target
 * listener and to the activity's static record of pending clients.
 */
package de.zalriza.android.laborapp.gui;

import android.text.TextUtils;

import de.zalriza.android.laborapp.checker.ClientInfoListener;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.tr064.model.VoIPClientInfo;

/**
 * Diese Klasse dient der asynchronen Verarbeitung nachgeladener Informationen zu Voip-Clients.
 */
class VoIPClientInfoCallback implements ClientInfoListener {

	private final OnStateChangeListener target;
	private final BoxInfo box;

	/**
	 * Ein Callback fuer Clientinformationen.
	 * 
	 * @param target der Empfaenger
	 * @param box die Box, zu der diese Clients gelten
	 */
	VoIPClientInfoCallback(OnStateChangeListener target, BoxInfo box) {
		this.target = target;
		this.box = box;
	}

	@Override
	public void onResult(Object param, Exception error) {
		// The result is cast to VoIPClientInfo[], so the loader must deliver that type or null.
		onClientInfosLoaded((VoIPClientInfo[]) param, error);
	}

	/**
	 * Wertet die geladenen VoIP-Clientinformationen aus und meldet den Zustand der Box.
	 * 
	 * @param infos die Informationen ueber alle relevanten Voip-Clients.
	 * @param ex eine Verbindungsausnahme (optional).
	 */
	public void onClientInfosLoaded(VoIPClientInfo[] infos, Exception ex) {
		// Example: with two clients, the second having an empty number, true is reported once and
		// the method returns. An error, a null array or all numbers set fall through to false.
		if (ex == null && infos != null) {
			for (VoIPClientInfo vci : infos) {
				if (TextUtils.isEmpty(vci.getPhoneNumber())) {
					target.onStateChanged(box.getUdn(), true);
					SettingsVoIPConfigActivity.setPendingClient(box.getUdn(), true);
					return; // kein weiterer Aufruf noetig!
				}
			}
		}
		target.onStateChanged(box.getUdn(), false);
		SettingsVoIPConfigActivity.setPendingClient(box.getUdn(), false);
	}

}
