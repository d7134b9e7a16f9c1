/*
 * Builds the extended settings screen as checkbox and mic-volume preferences stored in the default
 * shared preferences. It also offers static readers for the same keys, so other code can read
 * these settings without opening the screen. Each reader uses the same default as its preference,
 * so an unset key reads the same whether or not the screen was ever shown. updateCallIntegration
 * moves an older call-integration key to the current one and drops dimm_only where no checkbox for
 * it exists. It then turns the outgoing-call receiver on or off to match the stored mode.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.ListView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.audio.AudioEffects;
import de.zalriza.android.laborapp.audio.BuildHelper;
import de.zalriza.android.laborapp.audio.ComponentToggler;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.service.NewOutgoingCallReceiver;
import de.zalriza.android.laborapp.service.ServiceCommand;

public class SettingsExtendedActivity extends PreferenceActivity {

	/**
	 * Default for an unset "call_integration". On devices where BuildHelper.needsWorkaround() is
	 * true it is HTC_ASK, so isCallIntegrationEnabled returns true there even before anything is
	 * stored.
	 */
	private static final CallIntegrationMode defaultCallIntegration =
		BuildHelper.needsWorkaround() ? CallIntegrationMode.HTC_ASK : CallIntegrationMode.DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ListView list = (ListView)findViewById(android.R.id.list);
		list.setSelector(R.drawable.list_selector_background);

		final PreferenceScreen root = createScreen(savedInstanceState);
		root.setPersistent(true);
		// The screen is bound to the layout's own ListView and its adapter is set by hand, because
		// the activity uses a custom settings layout rather than the default list.
		root.bind(list);
		list.setAdapter(root.getRootAdapter());
		setPreferenceScreen(root);

		ActivityThemeHelper.applyTitle(this);
		ActivityThemeHelper.applyTitle(this, R.string.pref_extended_title);
	}

	private PreferenceScreen createScreen(Bundle bundle) {
		final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// unrestricted network
		CheckBoxPreference pref = new CheckBoxPreference(this);
		pref.setKey("net_unrestricted");
		// This default of false matches the fallback in isNetRestricted, so a fresh install counts
		// as restricted.
		pref.setDefaultValue(false);
		pref.setTitle(R.string.pref_extended_unrestricted);
		pref.setSummary(R.string.pref_extended_unrestricted_desc);
		pref.setOnPreferenceChangeListener(new ExtendedRefreshListener(this));
		root.addPreference(pref);

		// call integration
		root.addPreference(new CallIntegrationPreference(this, this));

		// dimm only
		if (BuildHelper.isLegacyDevice()) {
			pref = new CheckBoxPreference(this);
			pref.setKey("dimm_only");
			pref.setDefaultValue(BuildHelper.needsDimOnly());
			pref.setTitle(R.string.pref_dimm_only);
			pref.setSummary(R.string.pref_dimm_only_desc);
			root.addPreference(pref);
		}

		// mic 44
		pref = new CheckBoxPreference(this);
		pref.setKey("mic_44");
		pref.setDefaultValue(BuildHelper.needsMic44());
		pref.setTitle(R.string.pref_mic_44);
		pref.setSummary(R.string.pref_mic_44_desc);
		root.addPreference(pref);

		// mic volume
		MicVolumePreference micVol = new MicVolumePreference(this);
		micVol.setKey("mic_vol");
		micVol.setDefaultValue(BuildHelper.getDefaultMicVolume());
		micVol.setTitle(R.string.pref_mic_vol);
		micVol.setDialogTitle(R.string.pref_mic_vol);
		root.addPreference(micVol);

		// audio effects
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && AudioEffects.isFlagSupported(1)) {
			pref = new CheckBoxPreference(this);
			pref.setKey("effects");
			pref.setDefaultValue(true);
			pref.setTitle(R.string.pref_extended_effects);
			pref.setSummary(
				AudioEffects.isFlagSupported(2) ?
					R.string.pref_extended_effects3 : R.string.pref_extended_effects2);
			// The checkbox is greyed out while the loopback test is on, but its stored value is
			// kept.
			pref.setEnabled(!SettingsTestActivity.isLoopbackTestEnabled(this));
			root.addPreference(pref);
		}

		return root;
	}

	/**
	 * Asks BoxService to reconnect only when the network is unrestricted, a box is selected, and
	 * the active network is not wifi. No active network at all (info is null) also counts as not
	 * wifi.
	 */
	final void reconnectBox() {
		// reconnect to the selected box if the active network is not wifi
		if (!isNetRestricted(this) && ComSettingsChecker.getSelectedBox() != null) {
			ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				final Intent intent = new Intent(this, BoxService.class);
				// The command travels as its enum ordinal, so the service must decode it with the
				// same ServiceCommand order.
				intent.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.RECONNECT.ordinal());
				startService(intent);
			}
		}
	}

	public static boolean isNetRestricted(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The value is inverted: the network counts as restricted whenever the "net_unrestricted"
		// checkbox is unchecked or unset.
		return !sp.getBoolean("net_unrestricted", false);
	}

	public static boolean isCallIntegrationEnabled(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Any parsed mode other than DEFAULT counts as enabled. For example, with nothing stored
		// on a device that needs the workaround, the default HTC_ASK is parsed and the method
		// returns true.
		return CallIntegrationMode.fromPreferenceValue(
			sp.getString("call_integration", defaultCallIntegration.toString())) != CallIntegrationMode.DEFAULT;
	}

	public static boolean isDimmOnly(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The legacy check comes first, so a leftover dimm_only value on a newer device is
		// ignored.
		return BuildHelper.isLegacyDevice() && sp.getBoolean("dimm_only", BuildHelper.needsDimOnly());
	}

	public static boolean isMic44(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("mic_44", BuildHelper.needsMic44());
	}

	public static int getMicVolume(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// getInt throws ClassCastException if the key holds another type, so the mic volume
		// preference has to store an int.
		return sp.getInt("mic_vol", BuildHelper.getDefaultMicVolume());
	}

	public static boolean isEffectsEnabled(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("effects", true);
	}

	public static void updateCallIntegration(Context context, boolean restart) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = null;
		// The old key is a boolean: true maps to HTC_ASK and false to DEFAULT. The mapped value is
		// written only when "call_integration" is not yet set, but the old key is removed in
		// either case.
		if (sp.contains("call_intent_htc")) {
			// migrate old value
			edit = sp.edit();
			if (!sp.contains("call_integration"))
				edit.putString("call_integration",
						sp.getBoolean("call_intent_htc", false) ? CallIntegrationMode.HTC_ASK.toString() : CallIntegrationMode.DEFAULT.toString());
			edit.remove("call_intent_htc");
		}
		// The editor is created only when needed, so commit runs only when something actually
		// changed.
		if (!BuildHelper.isLegacyDevice() && sp.contains("dimm_only")) {
			// remove unused
			if (edit == null)
				edit = sp.edit();
			edit.remove("dimm_only");
		}
		if (edit != null)
			edit.commit();

		try {
			// This runs after the migration commit, so a migrated mode already decides whether the
			// receiver is enabled. If the component is not found, the error is logged and the
			// receiver state stays as it was.
			ComponentToggler.setComponentEnabled(context, NewOutgoingCallReceiver.class,
				isCallIntegrationEnabled(context));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SettingsExtendedActivity", "Failed to enable/disable NewOutgoingCallReceiver", e);
		}
	}
}
