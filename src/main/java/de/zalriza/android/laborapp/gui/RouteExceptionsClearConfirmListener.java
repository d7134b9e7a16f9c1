/*
 * Confirm button that calls editException with null instead of new text, then removes dialog 2.
 * Unlike RouteExceptionsCancelListener, it leaves editItem as it is.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse uebergibt {@code null} an {@code editException} und schliesst den Editierdialog.
 */
class RouteExceptionsClearConfirmListener implements DialogInterface.OnClickListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsClearConfirmListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.editException(null);
		activity.removeDialog(2);
	}

}
