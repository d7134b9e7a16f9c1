package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.ComErrorMessage;
import de.zalriza.android.tr064.model.WLANInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Start notices, More features, box info and the WLAN tester, with and without the box. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesActivityTest {

	@Test
	public void startNoticesFeaturesBoxInfoAndWlanTesterShowTheBoxData() throws Exception {
		// firmware.lab=lab-42 is the value later shown as the box info's lab entry.
		BoxRig rig = new BoxRig("127.0.0.1", "anonymousLogin=1", "firmware.lab=lab-42");
		try {
			WifiManager wm = localSsid(rig);
			rig.connect();

			ActivityController<FRITZApp> mc = Robolectric.buildActivity(FRITZApp.class).setup();
			FRITZApp main = mc.get();
			rig.await(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals(main.getString(R.string.fritzbox_no_local_site), message()); // the stand-in's 127.0.0.1
			// A later error replaces the message that is shown.
			main.showComError(new ComErrorMessage("second"));
			assertEquals("second", message());
			ShadowDialog.reset();
			mc.pause().resume(); // no error pending now: the lab notice, then the sleep-policy hint
			rig.await(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals(main.getString(R.string.labor_depricated), message());
			// Confirming the notice stores depricated=true, and the sleep-policy hint follows.
			ok();
			assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("depricated", false));
			assertEquals(main.getString(R.string.wifi_policy_hint_readonly), message());
			ok();
			// With wifiPolicy false and the global sleep policy set to never, checkWifiPolicy
			// opens no dialog.
			main.wifiPolicy = false;
			Settings.Global.putInt(main.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
			ShadowDialog.reset();
			main.checkWifiPolicy();
			assertNull(ShadowDialog.getLatestDialog());

			ListView list = Robolectric.buildActivity(FeaturesActivity.class).setup().get().listView;
			// With Wi-Fi and a box, all four entries are listed in this order.
			assertEquals(Arrays.asList(OpenWebActivity.class, WlanTesterActivity.class, LocalContactsExportActivity.class,
				SettingsActivity.class), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1),
				list.getAdapter().getItem(2), list.getAdapter().getItem(3)));
			View row = list.getAdapter().getView(0, null, list);
			assertTrue(row.isEnabled());
			list.performItemClick(row, 0, 0);
			assertEquals(OpenWebActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());

			// Each summary is looked up by its title string; the SIP value is taken from the
			// selected box rather than written out.
			OpenWebActivity info = Robolectric.buildActivity(OpenWebActivity.class).setup().get();
			PreferenceScreen screen = info.getPreferenceScreen();
			int[] titles = {R.string.boxinfo_name, R.string.boxinfo_version, R.string.boxinfo_lab, R.string.boxinfo_address, R.string.boxinfo_sip};
			String[] values = {"Home Box 7590", "7.29", "lab-42", "127.0.0.1", ComSettingsChecker.getSelectedBox().getTti()};
			for (int i = 0; i < titles.length; i++)
				assertEquals(values[i], BoxRig.find(screen, info.getString(titles[i])).getSummary());
			// The WebUI menu item opens the box address over http.
			shadowOf(info).clickMenuItem(R.id.WebUI);
			Intent web = shadowOf(rig.app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://127.0.0.1", web.getDataString());

			ActivityController<WlanTesterActivity> c = Robolectric.buildActivity(WlanTesterActivity.class).setup();
			WlanTesterActivity tester = c.get();
			rig.await(() -> tester.wlanInfo != null); // the station with this phone's MAC (02:00:00:00:00:00)
			assertEquals(wm.getConnectionInfo().getSSID(), ((TextView) tester.findViewById(R.id.Ssid)).getText().toString());
			assertEquals(String.format(tester.getString(R.string.wlan_bandwidth_fmt), "65"),
				((TextView) tester.findViewById(R.id.Bandwidth)).getText().toString());
			assertEquals(R.drawable.signal_3, signal(tester)); // 38 in the box's range 0..70
			// The cases fit rounding the level up to bands of 14: 29 is 2.07 bands, so signal_3;
			// 56 is exactly 4, so signal_4; 57 tips into signal_5; and 0 gives signal_0.
			for (int[] level : new int[][] {{0, R.drawable.signal_0}, {1, R.drawable.signal_1}, {29, R.drawable.signal_3},
					{56, R.drawable.signal_4}, {57, R.drawable.signal_5}}) { // five bands of 14
				WLANInfo w = new WLANInfo();
				w.setSignalStrength(level[0]);
				// Each case sets a new scanTask and passes that same task to onScanSucceeded.
				tester.scanTask = new WlanInfoTask(tester);
				tester.onScanSucceeded(tester.scanTask, w);
				assertEquals(level[1], signal(tester));
			}
			c.pause();
		} finally {
			rig.stop();
		}
	}

	@Test
	public void withoutBoxFeaturesHelpAboutAndOnlyTheLocalSsid() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.2");
		try {
			WifiManager wm = localSsid(rig);
			ActivityController<FeaturesActivity> fc = Robolectric.buildActivity(FeaturesActivity.class).setup();
			ListView list = fc.get().listView;
			assertEquals(3, list.getAdapter().getCount()); // no box info without a box
			assertEquals(WlanTesterActivity.class, list.getAdapter().getItem(0));
			assertTrue(list.getAdapter().getView(0, null, list).isEnabled());
			shadowOf(fc.get()).clickMenuItem(R.id.Help);
			assertEquals(fc.get().getString(R.string.help_general), message());
			shadowOf(fc.get()).clickMenuItem(R.id.About);
			// The About text begins with the app name and version 1.0 on its first line.
			assertTrue(message().startsWith(fc.get().getString(R.string.app_name) + " 1.0\n"));
			fc.get().onBackPressed();
			// Back starts FRITZApp with only CLEAR_TOP set and finishes this screen.
			Intent main = shadowOf(rig.app).getNextStartedActivity();
			assertEquals(FRITZApp.class.getName(), main.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
			assertTrue(fc.get().isFinishing());

			ActivityController<WlanTesterActivity> c = Robolectric.buildActivity(WlanTesterActivity.class).setup();
			WlanTesterActivity tester = c.get();
			// Without a box the tester only waits for its dialog to close, then shows the local
			// SSID and hides the box's WLAN details.
			rig.await(() -> tester.waitDialog == null);
			assertEquals(wm.getConnectionInfo().getSSID(), ((TextView) tester.findViewById(R.id.Ssid)).getText().toString());
			assertEquals(View.GONE, tester.findViewById(R.id.WlaninfoView).getVisibility());
			c.pause();

			ConnectivityManager cm = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A connected mobile network replaces Wi-Fi as the active network.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			list = Robolectric.buildActivity(FeaturesActivity.class).setup().get().listView;
			assertEquals(LocalContactsExportActivity.class, list.getAdapter().getItem(0)); // the WLAN tester needs Wi-Fi
		} finally {
			rig.stop();
		}
	}

	private static WifiManager localSsid(BoxRig rig) {
		// Sets the SSID lab-net as the Wi-Fi connection info; both tests compare the tester's SSID
		// field with it.
		WifiManager wm = (WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("lab-net");
		shadowOf(wm).setConnectionInfo(wifi);
		return wm;
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return DialogUtils.findMessageView((AlertDialog) ShadowDialog.getLatestDialog()).getText().toString();
	}

	private static int signal(WlanTesterActivity tester) {
		// The resource id the signal drawable was created from, compared with signal_0 to
		// signal_5.
		return shadowOf(((ImageView) tester.findViewById(R.id.Signal)).getDrawable()).getCreatedFromResId();
	}
}
