/*
 * Exercises the box-selection screen and DialogActivity against boxes reached through BoxRig at
 * chosen loopback addresses. Helpers open the screen without its initial search or with onCreate
 * only, type an address into the manual-address dialog, and walk the preference tree to find
 * boxes, list a category's UDNs or pick an action from a box's context list. Search and connection
 * run off the main thread, so tests wait on screen.searching and similar conditions through
 * rig.await, then read results from ComSettingsChecker and from the default shared preferences,
 * where known boxes are kept under "boxes" as JSON. Each test stops its rig in finally so the next
 * starts without a running service.
 */
package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Box selection: search (cancellable, help when nothing is found), found and known boxes listed, credentials and boxes
 * deleted, a typed address searched and connected, the service's auto-finishing start; login and queued message dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFritzBoxActivityTest {

	private SettingsFritzBoxActivity open() {
		// The SEARCH extra set to false keeps the screen from searching as it opens, so a search
		// only starts from a typed address; without it, setup starts a search with the wait dialog
		// shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFritzBoxActivity.class)
			.putExtra("de.zalriza.android.laborapp.extra.SEARCH", false);
		return Robolectric.buildActivity(SettingsFritzBoxActivity.class, intent).setup().get();
	}

	private SettingsFritzBoxActivity create() {
		// Only onCreate runs, with no start or resume, which is enough to open the address dialog
		// and see it validated.
		return Robolectric.buildActivity(SettingsFritzBoxActivity.class).create().get();
	}

	/** Enters the address in the "manual address" dialog and presses OK. */
	private void typeAddress(SettingsFritzBoxActivity screen, String address) {
		// BoxRig.click opens the manual-address dialog, which is then read back as the latest
		// AlertDialog.
		BoxRig.click(BoxRig.find(screen.getPreferenceScreen(), screen.getString(R.string.pref_address_manual)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.message)).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work the OK handler posted, so searching and manualAddress are settled when
		// the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first AddressPreference in preference order, descending into nested groups as
	 * they are met; null when the tree holds none. A group that holds a box is searched twice,
	 * once to test and once to return.
	 */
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
			// rig.login answers the current login dialog; after the wrong password the dialog
			// comes back.
			rig.login("wrong");
			AlertDialog again = rig.login("box-secret-42");
			TextView warning = (TextView) again.findViewById(R.id.Warning);
			// The warning is on the dialog that follows the wrong password, the one answered here
			// with the right one.
			assertEquals(View.VISIBLE, warning.getVisibility());
			assertEquals(screen.getString(R.string.password_box_warning), warning.getText().toString());
			rig.await(() -> ComSettingsChecker.getState() == CheckResult.OK);
			// The host of the selected box's location shows that the box reached through the typed
			// address was taken.
			assertEquals("127.0.0.1", ComSettingsChecker.getSelectedBox().getLocation().getHost());
		} finally {
			rig.stop();
		}
	}

	@Test
	public void loginWithoutUserAsksOnlyForThePassword() {
		// No user is passed, so the dialog has to hide the user field and label the password as
		// the box's alone.
		DialogActivity.showLoginDialog(RuntimeEnvironment.getApplication(), "uuid:1", null, true);
		// showLoginDialog only starts DialogActivity; building the activity from that intent is
		// what shows the dialog.
		Robolectric.buildActivity(DialogActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.User).getVisibility());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_box),
			((TextView) dialog.findViewById(R.id.PasswordLabel)).getText().toString());
	}

	@Test
	public void invalidAddressIsRefused() {
		SettingsFritzBoxActivity screen = create();
		// The space makes the address unusable, so the screen shows the invalid-address message
		// instead of searching.
		typeAddress(screen, "http://bad host/");
		assertEquals(screen.getString(R.string.pref_address_manual_invalid),
			DialogUtils.findMessageView(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());
		assertFalse(screen.searching);
		// manualAddress stays empty, so nothing of the refused input is kept for a later search.
		assertEquals("", screen.manualAddress);
	}

	/** A box known from before, at an address where nothing answers. */
	private static void storeOldBox() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("boxes",
			"[{\"udn\":\"uuid:old-box\",\"loc\":\"http://127.0.0.3:49000/tr64desc.xml\",\"mru\":1,\"pw\":\"old\",\"name\":\"Old\"}]").commit();
	}

	/** UDNs of the boxes listed in the category at this index. */
	private static List<String> listed(SettingsFritzBoxActivity screen, int category) {
		List<String> udns = new ArrayList<>();
		// The category is a direct child of the root screen by index: the tests use 0 for boxes
		// found in this search and 1 for boxes known from before.
		PreferenceGroup group = (PreferenceGroup) screen.getPreferenceScreen().getPreference(category);
		for (int i = 0; i < group.getPreferenceCount(); i++)
			if (group.getPreference(i) instanceof AddressPreference)
				udns.add(((AddressPreference) group.getPreference(i)).getAddress());
		return udns;
	}

	/** Clicks the first box of the category, picks the action at this index; returns the actions offered. */
	private static List<CharSequence> act(SettingsFritzBoxActivity screen, int category, int action) {
		// Only the category's first child is clicked; the actions come from the list dialog it
		// opens.
		BoxRig.click(((PreferenceGroup) screen.getPreferenceScreen().getPreference(category)).getPreference(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The items are copied before clickOnItem, so the caller sees what was offered even after
		// the chosen action ran.
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(action);
		return items;
	}

	@Test
	public void searchListsFoundAndKnownBoxesWhoseCredentialsAndEntriesAreDeleted() throws Exception {
		storeOldBox();
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			SettingsFritzBoxActivity screen = Robolectric.buildActivity(SettingsFritzBoxActivity.class).setup().get();
			// Without the SEARCH extra, setup starts a search at once, shown by the flag and the
			// wait dialog.
			assertTrue(screen.searching && screen.waitDialog.isShowing());
			rig.await(() -> !screen.searching);
			// Ending the search dismisses the wait dialog and clears the field.
			assertNull(screen.waitDialog);
			assertEquals(1, listed(screen, 0).size());
			assertEquals(Arrays.asList("uuid:old-box"), listed(screen, 1));

			String delcred = screen.getString(R.string.pref_address_action_delcred), delete = screen.getString(R.string.pref_address_action_delete);
			// With credentials stored, delete-credentials and delete are both offered; index 0
			// deletes the credentials, leaving an empty password on the cached box.
			assertEquals(Arrays.asList(delcred, delete), act(screen, 1, 0));
			assertEquals("", ComSettingsChecker.getCachedBoxes().findBox("uuid:old-box", false).getPassword());
			// Now only delete is offered, so index 0 removes the box itself, from the screen and
			// from the stored JSON.
			assertEquals(Arrays.asList(delete), act(screen, 1, 0));
			assertEquals(1, screen.getPreferenceScreen().getPreferenceCount()); // no other box left
			assertFalse(PreferenceManager.getDefaultSharedPreferences(rig.app).getString("boxes", "").contains("old-box"));
		} finally {
			rig.stop();
		}
	}

	@Test
	public void aRememberedBoxFoundAgainBySsdpAndAtItsHostIsListedOnce() throws Exception {
		// Stored with the same host the rig uses, so SSDP finds the same UDN that is also
		// remembered.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("boxes",
			"[{\"udn\":\"uuid:75802409-bccb-40e7-8e6c-3431c0ffee01\",\"loc\":\"http://127.0.0.1:49000/tr64desc.xml\",\"mru\":1,\"name\":\"Box\"}]").commit();
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			final SettingsFritzBoxActivity screen = Robolectric.buildActivity(SettingsFritzBoxActivity.class).setup().get();
			rig.await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return !screen.searching;
				}
			});
			// The UDN appears exactly once in the found category.
			assertEquals(Arrays.asList("uuid:75802409-bccb-40e7-8e6c-3431c0ffee01"), listed(screen, 0));
		} finally {
			rig.stop();
		}
	}

	@Test
	public void serviceOpensAutoFinishingSelectionWhenNoKnownBoxAnswers() throws Exception {
		storeOldBox();
		BoxRig rig = new BoxRig("127.0.0.2");
		try {
			// A one-element array carries the intent out of the lambda, which may only capture
			// effectively final locals.
			Intent[] start = new Intent[1];
			rig.await(() -> {
				Intent i;
				// Started activities are consumed while scanning; any that are not the selection
				// screen are dropped.
				while (start[0] == null && (i = shadowOf(rig.app).getNextStartedActivity()) != null)
					if (SettingsFritzBoxActivity.class.getName().equals(i.getComponent().getClassName()))
						start[0] = i;
				return start[0] != null;
			});
			SettingsFritzBoxActivity screen = Robolectric.buildActivity(SettingsFritzBoxActivity.class, start[0]).setup().get();
			assertNull(firstBox(screen.getPreferenceScreen())); // only boxes that answer are offered
			// A bare host, with no scheme or port, is accepted too.
			typeAddress(screen, "127.0.0.1");
			rig.await(() -> !screen.searching && firstBox(screen.getPreferenceScreen()) != null);
			AddressPreference found = firstBox(screen.getPreferenceScreen());
			BoxRig.click(found);
			// The screen the service opened finishes as soon as a box is picked.
			assertTrue(screen.isFinishing());
			// The selection is applied in the background, so the wait compares the selected box's
			// UDN with the picked entry's address.
			rig.await(() -> ComSettingsChecker.getSelectedBox() != null && found.getAddress().equals(ComSettingsChecker.getSelectedBox().getUdn()));
		} finally {
			rig.stop();
		}
	}

	@Test
	public void searchIsCancelledAndFindingNothingShowsHelp() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.2");
		try {
			ActivityController<SettingsFritzBoxActivity> first = Robolectric.buildActivity(SettingsFritzBoxActivity.class).setup();
			// Cancelling the wait dialog ends the search and finishes the screen.
			first.get().waitDialog.cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(first.get().isFinishing());
			// The first screen is paused before a second one opens, as when it leaves the
			// foreground.
			first.pause();

			SettingsFritzBoxActivity screen = Robolectric.buildActivity(SettingsFritzBoxActivity.class).setup().get();
			rig.await(() -> !screen.searching);
			// With no box answering, the search ends with the FINDBOX help text as the latest
			// dialog.
			assertEquals(ActivityThemeHelper.getHelpText(HelpTopic.FINDBOX, screen),
				DialogUtils.findMessageView(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());
		} finally {
			rig.stop();
		}
	}

	@Test
	public void queuedMessageAndErrorShowInTurn() {
		Application app = RuntimeEnvironment.getApplication();
		// Three messages, one plain and two errors; each call starts its own DialogActivity
		// intent.
		DialogActivity.showMessageDialog(app, "One", "first", R.drawable.icon22, false);
		DialogActivity.showMessageDialog(app, "Two", "failed", android.R.drawable.ic_dialog_alert, true);
		DialogActivity.showMessageDialog(app, "Three", "failed again", android.R.drawable.ic_dialog_alert, true);
		Intent again = shadowOf(app).getNextStartedActivity(), failed = shadowOf(app).getNextStartedActivity(); // latest first
		// The intent left is the oldest one, "first", which the activity is built with; the other
		// two arrive as new intents in the order they were sent.
		ActivityController<DialogActivity> dialogs = Robolectric.buildActivity(DialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		dialogs.newIntent(failed).newIntent(again);
		// Each OK click followed by idling brings up the next queued dialog; only "first" and
		// "failed" are shown.
		for (String text : new String[] { "first", "failed" }) {
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(text, DialogUtils.findMessageView(shown).getText().toString());
			shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(dialogs.get().isFinishing()); // a further error waiting behind the one shown is dropped
	}
}
