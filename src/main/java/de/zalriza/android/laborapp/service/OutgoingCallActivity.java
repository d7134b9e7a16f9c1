package de.zalriza.android.laborapp.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

/**
 * This Activity interprets the CALL intent and passes the call to the {@link BoxService}.
 */
public class OutgoingCallActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean dialed = false;
		Intent intent = this.getIntent();
		// Accepts both ACTION_CALL and the privileged call action. Any other intent finishes with
		// RESULT_CANCELED without dialing.
		if (intent != null && (Intent.ACTION_CALL.equals(intent.getAction()) || "android.intent.action.CALL_PRIVILEGED".equals(intent.getAction()))) {
			String num = PhoneNumberUtils.getNumberFromIntent(intent, this);
			// The command travels as ServiceCommand ordinal. FRITZ_APP is passed through and
			// defaults to false for callers that did not set it.
			startService(new Intent(this, BoxService.class)
					.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal())
					.putExtra("de.zalriza.android.laborapp.service.NUMBER", num)
					.putExtra("de.zalriza.android.laborapp.service.FRITZ_APP", intent.getBooleanExtra("de.zalriza.android.laborapp.service.FRITZ_APP", false)));
			dialed = true;
		}

		// Result code must always be informed
		setResult(dialed ? RESULT_OK : RESULT_CANCELED);

		// Mark this activity as done
		finish();
	}

	/**
	 * Helper to dial the specified number with this application.
	 *
	 * @param number
	 * @return CALL intent
	 */
	public static Intent createCallIntent(String number) {

		// Emergency numbers get ACTION_DIAL, so the number only opens in the dialer and is never
		// called directly from here.
		String action = (PhoneNumberUtils.isEmergencyNumber(number) ? Intent.ACTION_DIAL : Intent.ACTION_CALL);

		// Encode code '+','#','*'.
		number = number.replace("+", "%2b").replace("#", "%23").replace("*", "%2a");
		// Example: "+49#1" is sent as "tel:%2b49%231". NEW_TASK allows starting the intent from a
		// non-Activity context.
		return new Intent(action, Uri.parse("tel:" + number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("de.zalriza.android.laborapp.service.FRITZ_APP", true);
	}
}
