/*
 * Tests the screen listing the box's VoIP clients, always with BoxRig connected first. open waits
 * for the client list loaded off the main thread; choose clicks a client by name and answers its
 * password dialog; client searches the preference tree by client name. Results are read from the
 * selected BoxInfo and from the rig's box, which records clients and registrations.
 */
package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceGroup;
import android.widget.EditText;

import boxstandin.BoxStandIn;
import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The box's IP-phone clients: this device's own is marked, another one is taken with its password, the own one re-provisioned;
 * the service's auto-finishing start closes once a client is configured.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsVoIPConfigActivityTest {

	/** Opens the screen (with this intent, or null) on a connected box and waits for the client list. */
	private static SettingsVoIPConfigActivity open(BoxRig rig, Intent intent) throws Exception {
		// The screen needs a selected, connected box before it can load clients.
		rig.connect();
		SettingsVoIPConfigActivity screen = Robolectric.buildActivity(SettingsVoIPConfigActivity.class, intent).setup().get();
		// Loading is finished when no task is pending and the client list is set.
		rig.await(() -> screen.pendingTask == null && screen.voipClients != null);
		return screen;
	}

	/** Clicks the client with this name and enters the password. */
	private static void choose(SettingsVoIPConfigActivity screen, String name, String password) {
		BoxRig.click(client(screen.getPreferenceScreen(), name));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.Password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches depth-first, trying nested groups before the row itself; rows without client info
	 * are skipped, and null comes back for an unknown name.
	 */
	private static VoIPClientPreference client(PreferenceGroup group, String name) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Object p = group.getPreference(i);
			if (p instanceof PreferenceGroup && client((PreferenceGroup) p, name) != null)
				return client((PreferenceGroup) p, name);
			if (p instanceof VoIPClientPreference && ((VoIPClientPreference) p).getClientInfo() != null
					&& name.equals(((VoIPClientPreference) p).getClientInfo().getName()))
				return (VoIPClientPreference) p;
		}
		return null;
	}

	@Test
	public void otherClientIsUsedWithItsPassword() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			SettingsVoIPConfigActivity screen = open(rig, null);
			BoxInfo box = ComSettingsChecker.getSelectedBox();
			// This device's own client is the one named like the box's tti, and it is checked when
			// the screen opens.
			assertTrue(client(screen.getPreferenceScreen(), box.getTti()).isChecked());

			// Taking the desk phone stores its number 620 and the typed password in the selected
			// box and moves the check mark to it.
			choose(screen, "Desk phone", "phone-pass-620");

			assertEquals("620", box.getTel());
			assertEquals("phone-pass-620", box.getTelPassword());
			assertEquals("Desk phone", box.getTti());
			assertTrue(client(screen.getPreferenceScreen(), "Desk phone").isChecked());
			// Registration with the new user on the box follows the choice in the background, so
			// it is awaited.
			rig.await(() -> rig.box.getRegistrations().containsKey("620"));
		} finally {
			rig.stop();
		}
	}

	@Test
	public void ownClientIsProvisionedAgain() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			SettingsVoIPConfigActivity screen = open(rig, null);
			BoxInfo box = ComSettingsChecker.getSelectedBox();
			String user = box.getTel(), password = box.getTelPassword();
			VoIPClientPreference own = client(screen.getPreferenceScreen(), box.getTti());

			// Clicking the already checked own client provisions it again instead of asking for a
			// password.
			BoxRig.click(own);
			// Waits until the task is done, no client is being created and the stored password has
			// been replaced.
			rig.await(() -> screen.pendingTask == null && !screen.creatingNew && password != box.getTelPassword());
			BoxStandIn.VoipClient onBox = rig.box.getVoipClients().stream().filter(c -> c.username.equals(user)).findFirst().get();
			assertEquals(user, box.getTel());
			assertNotEquals(password, box.getTelPassword());
			// The new password is the one the box now holds for the same user name.
			assertEquals(onBox.password, box.getTelPassword());
			assertTrue(client(screen.getPreferenceScreen(), box.getTti()).isChecked());
		} finally {
			rig.stop();
		}
	}

	@Test
	public void noNewClientPastTen() throws Exception {
		StringBuilder more = new StringBuilder();
		// Eight extra clients, written as lines such as voip.1.username=631,
		// voip.1.password=pass-631 and voip.1.phoneName=Phone 1, up to 638, are passed to BoxRig
		// as text.
		for (int i = 1; i <= 8; i++) // with the desk phone and this device's own: ten clients
			more.append("voip.").append(i).append(".username=63").append(i).append("\nvoip.").append(i)
				.append(".password=pass-63").append(i).append("\nvoip.").append(i).append(".phoneName=Phone ").append(i).append('\n');
		BoxRig rig = new BoxRig("127.0.0.1", more.toString());
		try {
			SettingsVoIPConfigActivity screen = open(rig, null);
			// At ten clients creation is refused: the maximum-count message shows and the box
			// still holds ten.
			screen.createNewClient();
			rig.await(() -> screen.pendingTask == null);
			assertEquals(screen.getString(R.string.voipclient_max_count),
				DialogUtils.findMessageView(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());
			assertEquals(10, rig.box.getVoipClients().size());
			// creatingNew is reset after the refusal, so the screen is ready for another action.
			assertFalse(screen.creatingNew);
		} finally {
			rig.stop();
		}
	}

	@Test
	public void autoFinishStartClosesOnceConfigured() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			// Started with AUTOFINISH and a new task, the screen closes itself once a client is
			// chosen.
			Intent start = new Intent(rig.app, SettingsVoIPConfigActivity.class) // as the service starts it
				.putExtra("de.zalriza.android.laborapp.extra.AUTOFINISH", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SettingsVoIPConfigActivity screen = open(rig, start);
			assertFalse(screen.isFinishing());
			choose(screen, "Desk phone", "phone-pass-620");
			assertTrue(screen.isFinishing());
			assertEquals("620", ComSettingsChecker.getSelectedBox().getTel());
		} finally {
			rig.stop();
		}
	}
}
