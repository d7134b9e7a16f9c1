package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.media.audiofx.AudioEffect;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.CheckerContext;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.ComErrorMessage;
import de.zalriza.android.laborapp.service.NewOutgoingCallReceiver;
import de.zalriza.android.laborapp.service.ServiceCommand;
import de.zalriza.android.tr064.model.WLANInfo;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** More features with the box connected: the feature list, box info, the WLAN tester and its signal levels. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesActivityTest {

	@Test
	public void featuresBoxInfoAndWlanTesterShowTheBoxData() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1", "anonymousLogin=1", "firmware.lab=lab-42");
		try {
			WifiManager wm = (WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi = ShadowWifiInfo.newInstance();
			shadowOf(wifi).setSSID("lab-net");
			shadowOf(wm).setConnectionInfo(wifi);
			rig.connect();

			FeaturesActivity features = Robolectric.buildActivity(FeaturesActivity.class).setup().get();
			ListView list = features.listView;
			assertEquals(4, list.getAdapter().getCount());
			assertEquals(Arrays.asList(OpenWebActivity.class, WlanTesterActivity.class, LocalContactsExportActivity.class,
				SettingsActivity.class), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1),
				list.getAdapter().getItem(2), list.getAdapter().getItem(3)));
			View row = list.getAdapter().getView(1, null, list);
			assertTrue(row.isEnabled());
			features.openItem(list, row, 1, 1);
			assertEquals(WlanTesterActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());

			OpenWebActivity info = Robolectric.buildActivity(OpenWebActivity.class).setup().get();
			assertEquals("Home Box 7590", BoxRig.find(info.getPreferenceScreen(), info.getString(R.string.boxinfo_name)).getSummary());
			assertEquals("7.29", BoxRig.find(info.getPreferenceScreen(), info.getString(R.string.boxinfo_version)).getSummary());
			assertEquals("lab-42", BoxRig.find(info.getPreferenceScreen(), info.getString(R.string.boxinfo_lab)).getSummary());
			assertEquals("127.0.0.1", BoxRig.find(info.getPreferenceScreen(), info.getString(R.string.boxinfo_address)).getSummary());
			assertEquals(ComSettingsChecker.getSelectedBox().getTti(),
				BoxRig.find(info.getPreferenceScreen(), info.getString(R.string.boxinfo_sip)).getSummary());
			shadowOf(info).clickMenuItem(R.id.WebUI);
			Intent web = shadowOf(rig.app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://127.0.0.1", web.getDataString());

			ActivityController<WlanTesterActivity> c = Robolectric.buildActivity(WlanTesterActivity.class).setup();
			WlanTesterActivity tester = c.get();
			rig.await(() -> tester.wlanInfo != null);
			assertEquals(wm.getConnectionInfo().getSSID(), ((TextView) tester.findViewById(R.id.Ssid)).getText().toString());
			assertEquals(String.format(tester.getString(R.string.wlan_bandwidth_fmt), "65"),
				((TextView) tester.findViewById(R.id.Bandwidth)).getText().toString());
			assertEquals(R.drawable.signal_3, signal(tester));
			for (int[] level : new int[][] {{0, R.drawable.signal_0}, {1, R.drawable.signal_1}, {29, R.drawable.signal_3},
					{56, R.drawable.signal_4}, {57, R.drawable.signal_5}}) { // range 0..70: five bands of 14
				WLANInfo w = new WLANInfo();
				w.setSignalStrength(level[0]);
				tester.scanTask = new WlanInfoTask(tester);
				tester.onScanSucceeded(tester.scanTask, w);
				assertEquals(level[1], signal(tester));
			}
			c.pause();
		} finally {
			rig.stop();
		}
	}

	@Before
	public void echoCancellerAvailable() {
		ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
			UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "AEC", "test"));
	}

	@Test
	public void withoutBoxOnlyLocalSsidAndTestSettingsReadBack() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.2");
		try {
			WifiManager wm = (WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi = ShadowWifiInfo.newInstance();
			shadowOf(wifi).setSSID("lab-net");
			shadowOf(wm).setConnectionInfo(wifi);
			ActivityController<FeaturesActivity> fc = Robolectric.buildActivity(FeaturesActivity.class).setup();
			ListView list = fc.get().listView;
			assertEquals(3, list.getAdapter().getCount()); // no box info without a box
			assertEquals(WlanTesterActivity.class, list.getAdapter().getItem(0));
			assertTrue(list.getAdapter().getView(0, null, list).isEnabled());
			fc.get().onBackPressed();
			Intent main = shadowOf(rig.app).getNextStartedActivity();
			assertEquals(FRITZApp.class.getName(), main.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
			assertTrue(fc.get().isFinishing());

			WlanTesterActivity tester = Robolectric.buildActivity(WlanTesterActivity.class).setup().get();
			rig.await(() -> tester.waitDialog == null);
			assertEquals(wm.getConnectionInfo().getSSID(), ((TextView) tester.findViewById(R.id.Ssid)).getText().toString());
			assertEquals(View.GONE, tester.findViewById(R.id.WlaninfoView).getVisibility());

			SettingsTestActivity test = Robolectric.buildActivity(SettingsTestActivity.class).setup().get();
			tap(test, R.string.settings_test_nohttps);
			assertTrue(new CheckerContext(rig.app).isSslDisabled());
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(rig.app);
			tap(test, R.string.settings_test_autonow);
			tap(test, R.string.settings_test_autodelayed);
			assertEquals(Arrays.asList(false, true), Arrays.asList(sp.getBoolean("auto_on", true), sp.getBoolean("auto_ondemand", false)));
			tap(test, R.string.settings_test_autonow);
			assertEquals(Arrays.asList(true, false), Arrays.asList(sp.getBoolean("auto_on", false), sp.getBoolean("auto_ondemand", true)));
			tap(test, R.string.settings_test_audioloopback);
			assertTrue(SettingsTestActivity.isLoopbackTestEnabled(rig.app));

			SettingsExtendedActivity ext = Robolectric.buildActivity(SettingsExtendedActivity.class).setup().get();
			assertFalse(BoxRig.find(ext.getPreferenceScreen(), ext.getString(R.string.pref_extended_effects)).isEnabled());
			boolean mic44 = SettingsExtendedActivity.isMic44(rig.app);
			tap(ext, R.string.pref_mic_44);
			assertEquals(!mic44, SettingsExtendedActivity.isMic44(rig.app));
			tap(ext, R.string.pref_extended_integration);
			assertTrue(SettingsExtendedActivity.isCallIntegrationEnabled(rig.app));
			assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, rig.app.getPackageManager().getComponentEnabledSetting(
				new ComponentName(rig.app, NewOutgoingCallReceiver.class)));
			int micDefault = SettingsExtendedActivity.getMicVolume(rig.app);
			tap(ext, R.string.pref_mic_vol);
			AlertDialog mic = (AlertDialog) ShadowDialog.getLatestDialog();
			((SeekBar) mic.findViewById(R.id.SeekBar)).setProgress(3);
			press(mic, DialogInterface.BUTTON_POSITIVE);
			assertEquals(200, SettingsExtendedActivity.getMicVolume(rig.app));
			tap(ext, R.string.pref_mic_vol);
			press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
			assertEquals(micDefault, SettingsExtendedActivity.getMicVolume(rig.app));
		} finally {
			rig.stop();
		}
	}

	@Test
	public void startNoticesHelpAboutComErrorAndReconnect() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			rig.connect();
			ActivityController<FRITZApp> mc = Robolectric.buildActivity(FRITZApp.class).setup();
			FRITZApp main = mc.get();
			rig.await(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals(main.getString(R.string.fritzbox_no_local_site), message()); // the stand-in's 127.0.0.1
			main.showComError(new ComErrorMessage("second"));
			assertEquals("second", message());
			ShadowDialog.reset();
			mc.pause().resume(); // no error pending now: the lab notice, then the sleep-policy hint
			rig.await(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals(main.getString(R.string.labor_depricated), message());
			press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
			assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("depricated", false));
			assertEquals(main.getString(R.string.wifi_policy_hint_readonly), message());
			press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
			main.wifiPolicy = false;
			Settings.Global.putInt(main.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
			ShadowDialog.reset();
			main.checkWifiPolicy();
			//TMP assertNull(ShadowDialog.getLatestDialog());

			DialogHelper.showHelp(main);
			assertEquals(main.getString(R.string.help_general), message());
			DialogHelper.showAbout(main);
			assertTrue(message().startsWith(main.getString(R.string.app_name) + " 1.0\n"));

			ConnectivityManager cm = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			SettingsExtendedActivity ext = Robolectric.buildActivity(SettingsExtendedActivity.class).setup().get();
			while (shadowOf(rig.app).getNextStartedService() != null);
			tap(ext, R.string.pref_extended_unrestricted);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(SettingsExtendedActivity.isNetRestricted(rig.app));
			assertEquals(ServiceCommand.RECONNECT.ordinal(),
				shadowOf(rig.app).getNextStartedService().getIntExtra("de.zalriza.android.laborapp.service.COMMAND", -1));
		} finally {
			rig.stop();
		}
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return DialogUtils.findMessageView((AlertDialog) ShadowDialog.getLatestDialog()).getText().toString();
	}

	/** Clicks the preference with this title as its list row would. */
	private static void tap(PreferenceActivity screen, int title) {
		PreferenceScreen root = screen.getPreferenceScreen();
		Preference p = BoxRig.find(root, screen.getString(title));
		for (int i = 0; i < root.getRootAdapter().getCount(); i++)
			if (root.getRootAdapter().getItem(i) == p)
				root.onItemClick(null, null, i, i);
	}

	private static int signal(WlanTesterActivity tester) {
		return shadowOf(((ImageView) tester.findViewById(R.id.Signal)).getDrawable()).getCreatedFromResId();
	}
}
