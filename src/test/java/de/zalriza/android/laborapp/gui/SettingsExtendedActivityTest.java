/*
 * Drives the hidden test-settings screen and the extended settings through their list rows and
 * dialogs, and checks each change through the static readers the app itself uses. The @Before hook
 * registers an echo-canceller effect with Robolectric and makes AudioEffects reload its list, so
 * effect-related rows are present. The first test goes from the main screen's dial code to the
 * test settings, then from the settings menu to the extended screen, in that order, because the
 * loopback switch set on the first screen disables a row on the second. The second test lifts the
 * network restriction while on mobile data and expects a reconnect command for the service.
 */
package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.AudioEffects;
import de.zalriza.android.laborapp.checker.CheckerContext;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.service.NewOutgoingCallReceiver;
import de.zalriza.android.laborapp.service.ServiceCommand;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test settings (dial **##**1) and extended settings: each one changes what its reader sees. */
@RunWith(RobolectricTestRunner.class)
public class SettingsExtendedActivityTest {

	@Before
	public void echoCancellerAvailable() throws Exception {
		// The descriptor's type is the AEC UUID from AudioEffect; its own UUID is freshly random
		// on each run.
		ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
			UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "AEC", "test"));
		// AudioEffects looks effects up once per class load, which an earlier test in this sandbox may have done
		Method load = AudioEffects.class.getDeclaredMethod("loadEffect", int.class);
		load.setAccessible(true);
		load.invoke(null, 0);
	}

	@Test
	public void testAndExtendedSettingsAreReadBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With BoxService declared unbindable, binding fails and the main screen runs without a
		// live service, so only the activities it starts are checked.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BoxService.class));
		FRITZApp main = Robolectric.buildActivity(FRITZApp.class).setup().get();
		main.dialpad.setText("**##**1");
		// handleDialAction reads the dialpad text; the dial code opens SettingsTestActivity
		// instead of placing a call, which getNextStartedActivity, most recent first, confirms.
		main.handleDialAction();
		assertEquals(SettingsTestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		SettingsTestActivity test = Robolectric.buildActivity(SettingsTestActivity.class).setup().get();
		tap(test, R.string.settings_test_nohttps);
		assertTrue(new CheckerContext(app).isSslDisabled());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		tap(test, R.string.settings_test_autonow);
		tap(test, R.string.settings_test_autodelayed);
		// The getBoolean defaults are the opposite of the expected values, so a key the tap never
		// wrote fails the assertion instead of passing by default.
		assertEquals(Arrays.asList(false, true), Arrays.asList(sp.getBoolean("auto_on", true), sp.getBoolean("auto_ondemand", false)));
		// A second tap on the immediate option switches back, setting auto_on and clearing
		// auto_ondemand, so the two options exclude each other.
		tap(test, R.string.settings_test_autonow);
		assertEquals(Arrays.asList(true, false), Arrays.asList(sp.getBoolean("auto_on", false), sp.getBoolean("auto_ondemand", true)));
		// This must run before the extended screen is built, since that screen disables its
		// effects row while loopback is on.
		tap(test, R.string.settings_test_audioloopback);
		assertTrue(SettingsTestActivity.isLoopbackTestEnabled(app));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(settings).clickMenuItem(R.id.Extended);
		assertEquals(SettingsExtendedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		SettingsExtendedActivity ext = Robolectric.buildActivity(SettingsExtendedActivity.class).setup().get();
		assertFalse(BoxRig.find(ext.getPreferenceScreen(), ext.getString(R.string.pref_extended_effects)).isEnabled()); // loopback on
		// The check compares with the value read before the tap, so it holds whatever the stored
		// default is.
		boolean mic44 = SettingsExtendedActivity.isMic44(app);
		tap(ext, R.string.pref_mic_44);
		assertEquals(!mic44, SettingsExtendedActivity.isMic44(app));
		tap(ext, R.string.pref_extended_integration);
		assertTrue(SettingsExtendedActivity.isCallIntegrationEnabled(app));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
			new ComponentName(app, NewOutgoingCallReceiver.class)));
		int micDefault = SettingsExtendedActivity.getMicVolume(app);
		tap(ext, R.string.pref_mic_vol);
		AlertDialog mic = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) mic.findViewById(R.id.SeekBar)).setProgress(3);
		press(mic, DialogInterface.BUTTON_POSITIVE);
		assertEquals(200, SettingsExtendedActivity.getMicVolume(app));
		// The dialog is opened a second time; its neutral button restores the value read before
		// any change.
		tap(ext, R.string.pref_mic_vol);
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL); // reset
		assertEquals(micDefault, SettingsExtendedActivity.getMicVolume(app));
	}

	@Test
	public void unrestrictedNetworkReconnectsOffWifi() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			rig.connect();
			ConnectivityManager cm = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			SettingsExtendedActivity ext = Robolectric.buildActivity(SettingsExtendedActivity.class).setup().get();
			while (shadowOf(rig.app).getNextStartedService() != null);
			tap(ext, R.string.pref_extended_unrestricted);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(SettingsExtendedActivity.isNetRestricted(rig.app));
			// The command travels as the enum ordinal in an int extra; -1 as default makes a
			// missing extra fail the comparison.
			assertEquals(ServiceCommand.RECONNECT.ordinal(),
				shadowOf(rig.app).getNextStartedService().getIntExtra("de.zalriza.android.laborapp.service.COMMAND", -1));
		} finally {
			rig.stop();
		}
	}

	/**
	 * Clicks one dialog button, then idles the main looper so work its listener posted has run
	 * before the caller asserts.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the preference with this title as its list row would. */
	private static void tap(PreferenceActivity screen, int title) {
		// Only rows of the root adapter are scanned; a preference nested inside a sub-screen gets
		// no click.
		PreferenceScreen root = screen.getPreferenceScreen();
		Preference p = BoxRig.find(root, screen.getString(title));
		// The row position is found by identity and passed as both position and id, as the list
		// view would pass them for that row.
		for (int i = 0; i < root.getRootAdapter().getCount(); i++)
			if (root.getRootAdapter().getItem(i) == p)
				root.onItemClick(null, null, i, i);
	}
}
