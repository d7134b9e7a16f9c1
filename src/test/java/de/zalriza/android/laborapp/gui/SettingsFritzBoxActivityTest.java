package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Box selection: a typed address is searched, listed and connected; the login takes a second, right password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFritzBoxActivityTest {

	private SettingsFritzBoxActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFritzBoxActivity.class)
			.putExtra("de.zalriza.android.laborapp.extra.SEARCH", false);
		return Robolectric.buildActivity(SettingsFritzBoxActivity.class, intent).setup().get();
	}

	private SettingsFritzBoxActivity create() {
		return Robolectric.buildActivity(SettingsFritzBoxActivity.class).create().get();
	}

	/** Enters the address in the "manual address" dialog and presses OK. */
	private void typeAddress(SettingsFritzBoxActivity screen, String address) {
		BoxRig.click(BoxRig.find(screen.getPreferenceScreen(), screen.getString(R.string.pref_address_manual)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.message)).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AddressPreference firstBox(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (p instanceof AddressPreference)
				return (AddressPreference) p;
			if (p instanceof PreferenceGroup && firstBox((PreferenceGroup) p) != null)
				return firstBox((PreferenceGroup) p);
		}
		return null;
	}

	@Test
	public void typedAddressIsFoundConnectedAndLoggedIn() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.2"); // SSDP finds nothing: only the typed address leads to the box
		try {
			SettingsFritzBoxActivity screen = open();
			typeAddress(screen, "http://127.0.0.1:49000/");
			rig.await(() -> !screen.searching && firstBox(screen.getPreferenceScreen()) != null);

			// the service connects to the box found and asks for its password
			rig.await(() -> firstBox(screen.getPreferenceScreen()).isChecked());
			rig.login("wrong");
			AlertDialog again = rig.login("box-secret-42");
			TextView warning = (TextView) again.findViewById(R.id.Warning);
			assertEquals(View.VISIBLE, warning.getVisibility());
			assertEquals(screen.getString(R.string.password_box_warning), warning.getText().toString());
			rig.await(() -> ComSettingsChecker.getState() == CheckResult.OK);
			assertEquals("127.0.0.1", ComSettingsChecker.getSelectedBox().getLocation().getHost());
		} finally {
			rig.stop();
		}
	}

	@Test
	public void loginWithoutUserAsksOnlyForThePassword() {
		DialogActivity.showLoginDialog(RuntimeEnvironment.getApplication(), "uuid:1", null, true);
		Robolectric.buildActivity(DialogActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.User).getVisibility());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_box),
			((TextView) dialog.findViewById(R.id.PasswordLabel)).getText().toString());
	}

	@Test
	public void invalidAddressIsRefused() {
		SettingsFritzBoxActivity screen = create();
		typeAddress(screen, "http://bad host/");
		assertEquals(screen.getString(R.string.pref_address_manual_invalid),
			DialogUtils.findMessageView(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());
		assertFalse(screen.searching);
		assertEquals("", screen.manualAddress);
	}
}
