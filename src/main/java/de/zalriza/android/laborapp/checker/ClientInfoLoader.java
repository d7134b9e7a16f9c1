/*
 * doInBackground reads the selected box and its capabilities from ComSettingsChecker, scans the
 * box's VoIP clients through BoxApi, then updates or adds one with a generated password and writes
 * the resulting credentials into the BoxInfo. onPostExecute passes the ResultCode and the error
 * text to the StatusCallback. error is the only state that is set in the background and read
 * afterwards. The outcome is always MANUAL, SUCCESS or ERROR.
 */
package de.zalriza.android.laborapp.checker;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ClientInfoRequestBuilder;
import de.zalriza.android.laborapp.audio.DeviceId;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;
import de.zalriza.android.tr064.error.SslException;
import de.zalriza.android.tr064.model.VoIPClientInfo;
import de.zalriza.android.tr064.model.VoIPInfoEx;

/**
 * Provisions this device's VoIP client on the selected box in the background: this device's
 * client (found by its device id) or the client named in the box's telephony credentials gets a
 * new password, else a new client is added. The credentials are stored in the box. The result
 * reaches the callback on the main thread.
 */
public class ClientInfoLoader extends AsyncTask<Void, Void, ResultCode> {

	private final Context context;
	private final StatusCallback callback;
	private String error = null;

	ClientInfoLoader(Context context, StatusCallback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	public static ClientInfoLoader start(Context context, StatusCallback callback) {
		ClientInfoLoader loader = new ClientInfoLoader(context, callback);
		// The task is executed as soon as it is made; each call to start creates a new task,
		// because an AsyncTask can run only once.
		loader.execute();
		return loader;
	}

	@Override
	protected ResultCode doInBackground(Void... params) {
		BoxInfo box = ComSettingsChecker.getSelectedBox();
		Tr064Capabilities capabilities = ComSettingsChecker.getCapabilities();
		// Without client ids the box cannot tell this device's client: the user picks one.
		if (box == null || capabilities == null || !capabilities.has(Feature.VOIP_CONF_ID))
			return ResultCode.MANUAL;

		try {
			BoxApi api = new BoxApi();
			DeviceId own = DeviceId.fromDevice(context);
			// A name is asked for only together with a telephony password (createClientNamed).
			String name = TextUtils.isEmpty(box.getTelPassword()) ? ""
				: box.getTel();
			String number = "";
			int index = -1;
			int count = api.getPhoneCount(context);
			// The loop stops at the first match, because index then becomes non-negative.
			for (int i = 0; i < count && index < 0; i++) {
				VoIPClientInfo client = api.getVoIPClientInfo(context, i);
				if (own.equals(DeviceId.parse(client.getDeviceId()))
						|| (name.length() > 0 && name.equals(client.getName()))) {
					index = i;
					// The match's own name and number replace the search name, so the later update
					// keeps them.
					name = client.getName();
					number = client.getNumber();
				}
			}
			// With no match and no name, the name comes from the format string with an empty
			// argument, trimmed.
			if (name.length() == 0)
				name = String.format(context.getString(R.string.settings_new_voipclient_name_fmt), "").trim();

			// The length is 8, or the box minimum if larger, capped at the box maximum.
			VoIPInfoEx info = api.getVoIPInfo(context);
			// E.g. minimum 6 and maximum 32 give 8, minimum 12 gives 12, and maximum 6 gives 6
			// even though it is under 8.
			int length = Math.min(Math.max(8, info.getMinChars()), info.getMaxLength());
			String password = new ClientInfoRequestBuilder().setAllowedChars(info.getAllowedChars()).setLength(length).build();

			if (index < 0) {
				index = api.addPhoneEntry(context, password, name, own.toString());
				// A negative index from addPhoneEntry is reported as the client limit being
				// reached.
				if (index < 0) {
					error = context.getString(R.string.voipclient_max_count);
					return ResultCode.ERROR;
				}
			} else {
				api.setVoIPClient(context, index, name, number, password, own.toString());
			}

			// The client is read again to get its username, which is stored together with the
			// password generated here.
			VoIPClientInfo client = api.getVoIPClientInfo(context, index);
			box.setTelCredentials(client.getUsername(), password);
			box.setTti(client.getName());
			ComSettingsChecker.refreshCache(context);
			return ResultCode.SUCCESS;
		} catch (Exception ex) {
			ex.printStackTrace();
			// SSL failures get their own description; every other exception gets the generic
			// transfer-failed text.
			error = SslException.isSslError(ex) ? SslException.describeError(context, ex)
				: context.getString(R.string.soap_tranfer_failed);
			return ResultCode.ERROR;
		}
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		// Runs on the main thread after doInBackground, so error holds the text set there, or null
		// after SUCCESS or MANUAL.
		callback.onResult(result, error);
	}
}
