/*
 * Shows an indeterminate progress dialog with a message from a string resource, either blocking or
 * cancelable, and returns it already visible so the caller can dismiss it later. The private
 * constructor leaves the two static methods as the only way to create one.
 */
package de.zalriza.android.laborapp.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Ein ProgressDialog zum Anzeigen von Nachrichten mittlerer Groesse mit unbestimmter Fortschrittsanzeige.
 */
public class LoadingDialog extends ProgressDialog {
	public static LoadingDialog showMessage(Context context, int resourceId) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setMessage(context.getString(resourceId));
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	
	public static LoadingDialog showCancelableMessage(Context context, int resourceId, DialogInterface.OnCancelListener onCancel) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setMessage(context.getString(resourceId));
		dialog.setCancelable(true);
		if (onCancel != null){
			dialog.setOnCancelListener(onCancel);			
		}
		dialog.show();
		return dialog;
	}
	
	private LoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Nachricht in mittlerer Schriftgroesse darstellen
		TextView messageTextView = (TextView)findViewById(android.R.id.message);
		if (messageTextView != null) {
			messageTextView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		}
	}

	/**
	 * Returning false without calling super means the dialog itself never handles touches, so a
	 * touch outside it doesn't cancel it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// KEIN superClass.onTouchEvent()!
		return false;
	}
}
