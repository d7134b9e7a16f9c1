/*
 * Drives SettingsActivity, finding entries by title through BoxRig.find and clicking them through
 * tap, as a row tap in the list would. Tests that need a box connect a BoxRig first and wait for
 * entries that are added or enabled once the box has answered. Tests without one declare
 * BoxService unbindable. The upgrade test works on the default preferences and the stored box list
 * directly, then clears ComSettingsChecker's cached boxes so the imported box stays out of later
 * tests.
 */
package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.boxes.BoxInfoList;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.BoxService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen: box and VoIP entries, CLIR, ringtone, HD telephony, route exceptions, answering machine, legacy import. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void showsTheConnectedBoxAndItsVoipClient() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			rig.connect();
			SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			String voip = screen.getString(R.string.settings_voipconfig);
			// The VoIP entry appears only after the box's data arrives, so waiting for it ensures
			// the summaries below are filled.
			rig.await(() -> BoxRig.find(screen.getPreferenceScreen(), voip) != null);

			assertEquals(String.format(screen.getString(R.string.pref_address2_connected_fmt), "127.0.0.1"),
				BoxRig.find(screen.getPreferenceScreen(), screen.getString(R.string.pref_address)).getSummary().toString());
			assertEquals(ComSettingsChecker.getSelectedBox().getTti(),
				BoxRig.find(screen.getPreferenceScreen(), voip).getSummary().toString());

			// The box's one-time CLIR flag is set first. Changing the preference to true through
			// its listener leaves that flag cleared.
			rig.api.setClirOnce(true);
			Preference clir = BoxRig.find(screen.getPreferenceScreen(), screen.getString(R.string.settings_clir));
			clir.getOnPreferenceChangeListener().onPreferenceChange(clir, true);
			assertFalse(rig.api.isClirOnce());
		} finally {
			rig.stop();
		}
	}

	/** Clicks the preference with this title as its list row would. */
	private static void tap(SettingsActivity screen, int title) {
		PreferenceScreen root = screen.getPreferenceScreen();
		Preference p = BoxRig.find(root, screen.getString(title));
		// Looks up the entry's position in the root adapter. onItemClick uses only that position,
		// so null views are enough. An unknown title clicks nothing.
		for (int i = 0; i < root.getRootAdapter().getCount(); i++)
			if (root.getRootAdapter().getItem(i) == p)
				root.onItemClick(null, null, i, i);
	}

	@Test
	public void ringtoneHdAndRouteExceptionsEntries() {
		Application app = RuntimeEnvironment.getApplication();
		// The settings screen opens without the service.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BoxService.class));
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		// the picker opens on the stored tone; the tone picked is stored and offered next time
		tap(screen, R.string.settings_sipringtone);
		// With no tone stored, the picker is offered the system default ringtone.
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI, pick.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// Delivers the picked tone as the picker's result. It is stored as a string under
		// "sipringtone".
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString("sipringtone", null));
		tap(screen, R.string.settings_sipringtone);
		assertEquals(tone, shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

		// HD telephony is on by default, and one tap turns it off.
		assertTrue(SettingsActivity.isHdPhoneEnabled(app));
		tap(screen, R.string.settings_hdphone);
		assertFalse(SettingsActivity.isHdPhoneEnabled(app));

		tap(screen, R.string.settings_routeexceptions);
		assertEquals(SettingsRouteExceptionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answeringMachineChosenAmongSeveral() throws Exception {
		// The rig takes an extra setting, and the box is expected to report two answering
		// machines.
		BoxRig rig = new BoxRig("127.0.0.1", "tam.1.enable=1");
		try {
			rig.connect();
			SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			String title = screen.getString(R.string.settings_tam);
			// The entry exists before the box answers but is enabled only afterwards, so both are
			// awaited.
			rig.await(() -> BoxRig.find(screen.getPreferenceScreen(), title) != null
				&& BoxRig.find(screen.getPreferenceScreen(), title).isEnabled());
			TamPreference tam = (TamPreference) BoxRig.find(screen.getPreferenceScreen(), title);
			assertEquals(Arrays.asList("Answering machine", "Office"), Arrays.asList(tam.getEntries()));

			tap(screen, R.string.settings_tam);
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(Looper.getMainLooper()).idle(); // the window is up before the user picks
			// Item 1 is Office.
			shadowOf(choice).clickOnItem(1);
			rig.await(() -> !choice.isShowing());
			// The choice is stored on the selected box. A newly built main screen reads it as
			// tamNumber.
			assertEquals("**601", ComSettingsChecker.getSelectedBox().getTam());
			assertEquals("**601", Robolectric.buildActivity(FRITZApp.class).setup().get().tamNumber);
		} finally {
			rig.stop();
		}
	}

	@Test
	public void legacySettingsMoveIntoTheBoxListOnUpgrade() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// These are the old flat preference keys that the upgrade moves into a box entry.
		prefs.edit().putString("box_udn", "uuid:legacy").putString("fritzappENC", "box-pass").putString("username", "621")
			.putString("password", "tel-pass").putString("sipname", "Old phone").putString("tam", "**601").commit();
		try {
			Robolectric.buildService(BoxService.class).create(); // no start command: nothing connects to the imported address
			BoxInfoList stored = new BoxInfoList();
			// The list is read back from storage, not the cache, to show the import was saved.
			stored.loadWithTimeout(app);
			BoxInfo box = stored.findBox("uuid:legacy", false);
			assertEquals(Arrays.asList("box-pass", "621", "tel-pass", "Old phone", "**601"),
				Arrays.asList(box.getPassword(), box.getTel(), box.getTelPassword(), box.getTti(), box.getTam()));
			// The moved keys are removed, so the import does not run again.
			assertFalse(prefs.contains("box_udn") || prefs.contains("tam"));
		} finally {
			// Clearing the cached boxes keeps the imported box out of later tests, even when an
			// assertion fails.
			ComSettingsChecker.getCachedBoxes().clear();
		}
	}
}
