/*
 * Preference screen for box and SIP settings, built in code rather than from XML. onCreate builds
 * the tree, but the VoIP screen and the answering-machine entry are left out of their categories.
 * refreshBoxState reads the selected box, updates summaries and adds or removes those two entries
 * through setVoipConfigEnabled and setTamEnabled. The box's UDN and capabilities are remembered
 * between calls, so the async capability checks run again only when either changes. The static
 * upgradeSettings and resetSettings copy a legacy box from default preferences into the cached box
 * list and reset the other settings screens.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;
import de.zalriza.android.laborapp.sipua.ui.SipRingtonePreference;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

import java.net.URL;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * Together with lastCapabilities, remembers the box seen by the last refreshBoxState; both are
	 * reset to "" and null when no box is selected.
	 */
	private String lastBoxId = "";
	private Tr064Capabilities lastCapabilities = null;
	
	private PreferenceCategory boxCategory = null;
	private PreferenceScreen addressScreen = null,
							 voipScreen = null;
	
	private PreferenceCategory sipCategory = null;
	private TamPreference tamPreference = null;
	
	public static boolean isHdPhoneEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Default true matches the hdPhone checkbox default, so an unset key reads as enabled.
		return prefs.getBoolean("hdphone", true);
	}
	
	//=========================================================================================
	// Live cycle of this activity
	//
	
	ServiceConnectionClient boxServiceListener = new SettingsActivityUpdater(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);

		ListView listView = (ListView)this.findViewById(android.R.id.list);
		listView.setSelector(R.drawable.list_selector_background);

		PreferenceScreen preferenceScreen = buildPreferenceScreen(savedInstanceState);
		preferenceScreen.setPersistent(true);
		// The screen is bound to the layout's own list and its root adapter set explicitly,
		// because setContentView replaces the default layout.
		preferenceScreen.bind(listView);
		listView.setAdapter(preferenceScreen.getRootAdapter());

        setPreferenceScreen(preferenceScreen);

        ActivityThemeHelper.applyTitle(this);
		ActivityThemeHelper.applyTitle(this, 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Binds via the application context; a failed bind is only logged, and refreshBoxState
		// still runs from the cached box selection.
		if (!boxServiceListener.bind(this.getApplicationContext()))
			Log.w("SettingsActivity", "Failed to bind to BoxService.");
		refreshBoxState();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pairs with the bind in onResume, so the service connection lives only while the activity
		// is in the foreground.
		boxServiceListener.unbind();
	}
	
	private PreferenceScreen buildPreferenceScreen(Bundle savedInstanceState) {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		// Box settings
		boxCategory = new PreferenceCategory(this);
		boxCategory.setTitle(R.string.pref_cat_box);
		root.addPreference(boxCategory);
		
		// TR-064 address screen
		addressScreen = getPreferenceManager().createPreferenceScreen(this);
		addressScreen.setTitle(R.string.pref_address);
		addressScreen.setIntent(new Intent(this, SettingsFritzBoxActivity.class));
		boxCategory.addPreference(addressScreen);
		
		// VoIP configuration screen
		voipScreen = getPreferenceManager().createPreferenceScreen(this);
		voipScreen.setTitle(R.string.settings_voipconfig);
		voipScreen.setIntent(new Intent(this, SettingsVoIPConfigActivity.class));
		// Not added to boxCategory here; starting disabled lets setVoipConfigEnabled(true) pass
		// its change check and add it.
		voipScreen.setEnabled(false);		// will be auto-enabled when we recognize a TR-064 device
		
		// SIP category
		sipCategory = new PreferenceCategory(this);
		sipCategory.setTitle(R.string.pref_cat_sip);
		root.addPreference(sipCategory);
		
		SipRingtonePreference preference = new SipRingtonePreference(this);
		preference.setKey("sipringtone");
		preference.setTitle(R.string.settings_sipringtone);
		preference.setSummary(R.string.settings_sipringtone2);
		preference.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
		// Not persisted by the framework under its key.
		preference.setPersistent(false);
		preference.setOrder(1);
		sipCategory.addPreference(preference);
		
		CheckBoxPreference hdPhone = new CheckBoxPreference(this);
		hdPhone.setKey("hdphone");
		hdPhone.setDefaultValue(true);
		hdPhone.setTitle(R.string.settings_hdphone);
		hdPhone.setSummary(R.string.settings_hdphone2);
		hdPhone.setOrder(1);
		sipCategory.addPreference(hdPhone);
		
		CheckBoxPreference clir = new CheckBoxPreference(this);
		clir.setKey("clir");
		clir.setDefaultValue(false);
		clir.setTitle(R.string.settings_clir);
		clir.setSummary(R.string.settings_clir2);
		clir.setOrder(1);
		clir.setOnPreferenceChangeListener(new ServicePreferenceListener(this));
		sipCategory.addPreference(clir);
		
		tamPreference = new TamPreference(this,
				savedInstanceState == null);
		tamPreference.setEnabledListener(new SettingsCallbackBridge(this));
		tamPreference.setTitle(R.string.settings_tam);
		tamPreference.setDialogTitle(R.string.settings_tam);
		// Matches its absence from sipCategory, so setTamEnabled(true) sees a change and adds it.
		tamPreference.setEnabledWanted(false);
		tamPreference.setOrder(2);
		// Default: add upon boxservice update
		
		PreferenceScreen routingScreen = getPreferenceManager().createPreferenceScreen(this);
		routingScreen.setTitle(R.string.settings_routeexceptions);
		routingScreen.setIntent(new Intent(this, SettingsRouteExceptionsActivity.class));
		routingScreen.setSummary(R.string.settings_routeexceptions2);
		routingScreen.setOrder(3);
		sipCategory.addPreference(routingScreen);
		
		return root;
	}
	
	//=========================================================================================
	// Other options menu (Extended, etc.)
	//
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Only the Extended item opens a screen, yet true is returned for every item.
		case R.id.Extended:
			startActivity(new Intent(this, SettingsExtendedActivity.class));
		}
		
		return true;
	}
	
	//=========================================================================================
	// TR-064 capabilities
	//
	
	final void refreshBoxState() {
		// If a box is currently detected, update the box settings menu
		BoxInfo boxInfo = ComSettingsChecker.getSelectedBox();
		// No selected box: clear the remembered state and hide or blank everything box-dependent.
		if (boxInfo == null) {
			// No box: address is not known, switch off VoIP/TAM config
			lastBoxId = "";
			lastCapabilities = null;
			
			if (addressScreen != null)
				addressScreen.setSummary(R.string.pref_address2_notconnected);
			
			if (voipScreen != null) {
				setVoipConfigEnabled(false);
				voipScreen.setSummary("");
			}
			
			if (tamPreference != null)
				setTamEnabled(false);
		} else {
			de.zalriza.android.tr064.BoxInfo box = boxInfo.getTr064Device();
			// Without a TR-064 device the empty capability set is used, so the VOIP_CONF and TAM
			// checks below fail.
			Tr064Capabilities boxFeatures = box == null ? Tr064Capabilities.EMPTY: box.getCapabilities();
			// True only if both UDN and capabilities match the previous call; then the async
			// checks are skipped and the current enabled state is kept. Example: two resumes with
			// the same unchanged box start canUseVoip only once.
			boolean lastValid = boxInfo.getUdn().equals(lastBoxId) &&
					boxFeatures.equals(lastCapabilities);
			lastBoxId = boxInfo.getUdn();
			lastCapabilities = boxFeatures;
			
			// We have a recent box; update addressScreen etc.
			if (addressScreen != null)
				if (boxFeatures.containsAll(ComSettingsChecker.REQUIRED_CAPABILITIES)) {
					URL location = boxInfo.getLocation();
					addressScreen.setSummary(String.format(getString(R.string.pref_address2_connected_fmt),
							location == null ? "" : location.getHost()));
				} else
					addressScreen.setSummary(R.string.pref_address2_notconnected);
			
			if (boxCategory != null && voipScreen != null) {
				if (boxFeatures.has(Feature.VOIP_CONF)) {
					if (boxInfo.hasTelephony())
						voipScreen.setSummary(boxInfo.getTti());
					else
						voipScreen.setSummary(R.string.pref_not_configured);
				} else
					voipScreen.setSummary("");

				if (!lastValid) {
					// new Handler() binds to the calling thread's Looper; it is passed with this
					// activity to ResultPoster, while the immediate return value sets the enabled
					// state now.
					Handler handler = new Handler();
					setVoipConfigEnabled(
						SettingsVoIPConfigActivity.canUseVoip(this,
								new ResultPoster(this, handler)));
				}
			}
			
			if (sipCategory != null && tamPreference != null) {
				if (boxFeatures.has(Feature.TAM)) {
					if (!lastValid) {
						Handler handler = new Handler();
						setTamEnabled(TamPreference.hasMultipleTams(this,
							new BooleanResultPoster(this, handler)));
					}
				} else
					setTamEnabled(false);
			}
		}
	}
	
	final void setVoipConfigEnabled(boolean active) {
		// Acts only on a change, so the enabled flag and membership in boxCategory stay in step,
		// and repeated calls never add the screen twice.
		if (active != voipScreen.isEnabled()) {
			if (active) {
				voipScreen.setEnabled(true);
				boxCategory.addPreference(voipScreen);
			} else {
				voipScreen.setEnabled(false);
				boxCategory.removePreference(voipScreen);
			}
		}
	}
	
	final void setTamEnabled(boolean active) {
		// Same scheme as setVoipConfigEnabled, tracked through isEnabledWanted instead of
		// isEnabled.
		if (active != tamPreference.isEnabledWanted()) {
			if (active) {
				tamPreference.setEnabledWanted(true);
				sipCategory.addPreference(tamPreference);
			}
			else {
				tamPreference.setEnabledWanted(false);
				sipCategory.removePreference(tamPreference);
			}
		}
	}
	
	/**
	 * Runs resetSettings(context, false) once per installed version, so legacy settings move into
	 * the box list after an upgrade. Needs the box cache loaded (ComSettingsChecker.init).
	 */
	public static void upgradeSettings(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int version = 0;
		try {
			// If the lookup fails, version stays 0 and is compared as such.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("SettingsActivity", "No package info.");
		}
		// The -1 default makes the first run always mismatch; e.g. stored 5, installed 6 resets
		// and then stores 6.
		if (prefs.getInt("settings_version", -1) != version) {
			resetSettings(context, false);
			// commit writes synchronously, so the version is saved before the method returns.
			prefs.edit().putInt("settings_version", version).commit();
		}
	}
	
	public static void resetSettings(Context context, boolean defaultValues) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String box_udn = prefs.getString("box_udn", "");
		// An empty or missing box_udn means there is no legacy box to import.
		if (box_udn.length() > 0) {
			// The format filled with "" is only the fallback when no sipname is stored.
			String defaultName = String.format(context.getString(R.string.settings_new_voipclient_name_fmt), ""),
				   sipName = prefs.getString("sipname", defaultName);
			
			ComSettingsChecker.getCachedBoxes().importLegacyBox(
					context.getApplicationContext(),
					box_udn,
					prefs.getString("fritzappENC", ""),
					prefs.getString("username", ""),
					prefs.getString("password", ""),
					sipName,
					prefs.getString("tam", ""));
		}
		
		// The keys are removed after the import, so the legacy "tam" value is read before it is
		// deleted.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("callroute");
		editor.remove("call_phone");
		editor.remove("tam");
		editor.remove("eargain");
		
		editor.commit();
		
		// Each settings screen resets its own stored values, using the same defaultValues flag.
		SettingsFritzBoxActivity.clearBoxSettings(context, defaultValues);
		SettingsVoIPConfigActivity.clearCredentials(context, defaultValues);
		SettingsExtendedActivity.updateCallIntegration(context, defaultValues);
		SettingsRouteExceptionsActivity.resetExceptions(context, defaultValues);
		SettingsTestActivity.setTestMode(context, defaultValues);
	}
}
