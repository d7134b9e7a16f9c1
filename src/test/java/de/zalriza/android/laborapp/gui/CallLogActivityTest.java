/*
 * Drives CallLogActivity and CallDetailsActivity against a box from BoxRig, then without one. The
 * long test keeps state across its steps: the log screen stays open while each details screen is
 * built from the intent its row starts, and results are checked through the shadow queues of
 * started activities and services. Media info, PDF viewers and the AsyncTask executor are shadow
 * settings that are changed mid-test and reset afterwards. The two short tests need no box: one
 * never lets the load run, and the other builds the details screen from an intent extra.
 */
package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.model.Call;
import de.zalriza.android.tr064.model.CallType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The box's call list in tabs, a call's details, its message played and its fax handed on; failed and cancelled loads. */
@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {

	@Test
	public void callListTabsDetailsMessageAndFax() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			rig.connect();
			// Cleared so that the latest dialog found below is the one this screen opened.
			ShadowDialog.reset();
			ActivityController<CallLogActivity> c = Robolectric.buildActivity(CallLogActivity.class).setup();
			CallLogActivity log = c.get();
			// The first tab gets its adapter only when the load has finished.
			rig.await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return log.sections[0].listView.getAdapter() != null;
				}
			});
			assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog); // the wait dialog, dismissed now
			assertNull(log.waitDialog);
			// tab: rows newest first as {name line, number line, icon}; TAM and rejected calls are listed as missed
			String[][][] tabs = {
				{{"Anna Berger", "030987654", "call_incoming"}, {"089111222", "", "call_incoming_fax"}},
				{{"040555123", "", "call_missed"}, {"Carl Dorn", "01701234567", "call_incoming_tam"}, {"0900123456", "", "call_rejected"}},
				{{"Carl Dorn", "01701234567", "call_outgoing"}}};
			// sections[t] holds the t-th tab of expected rows; adapter rows are compared one by
			// one, so their order is part of the check.
			for (int t = 0; t < tabs.length; t++) {
				ListView list = log.sections[t].listView;
				assertEquals(tabs[t].length, list.getAdapter().getCount());
				for (int i = 0; i < tabs[t].length; i++) {
					View row = list.getAdapter().getView(i, null, list);
					// The icon is compared by resource entry name, taken from the id its drawable
					// was created from.
					assertArrayEquals(tabs[t][i], new String[] {text(row, R.id.CallLogEntryName), text(row, R.id.CallLogEntryNumber),
						log.getResources().getResourceEntryName(shadowOf(((ImageView) row.findViewById(R.id.TypeIcon)).getDrawable()).getCreatedFromResId())});
				}
			}

			// details from the list: incoming call, with duration, line and own number; tapping the number calls back through the box
			CallDetailsActivity in = details(log, 0, 0);
			assertEquals("Anna Berger", text(in, R.id.CallLogEntryTitle));
			// The date line is built with the call's own formatter, so the check does not fix a
			// date format.
			assertEquals("Incoming\n" + in.call.getFormattedDate(in) + "\nDuration: 6 min\nInternet: 0301234567", text(in, R.id.CallLogEntryInfo));
			assertEquals(1, in.listView.getCount());
			while (shadowOf(rig.app).getNextStartedService() != null);
			in.listView.performItemClick(in.listView.getChildAt(0), 0, 0);
			Intent call = shadowOf(rig.app).getNextStartedService();
			assertEquals(BoxService.class.getName(), call.getComponent().getClassName());
			assertEquals("030987654", call.getStringExtra("de.zalriza.android.laborapp.service.NUMBER"));
			// Returns true when the long click is handled; item 1 of the options dialog copies the
			// number.
			assertTrue(in.listView.getOnItemLongClickListener().onItemLongClick(in.listView, in.listView.getChildAt(0), 0, 0)); // call options and copy
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertEquals("030987654", ((ClipboardManager) in.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

			// missed call: the count instead of a duration, and the own fixed line
			assertTrue(text(details(log, 1, 0), R.id.CallLogEntryInfo).endsWith("\n2 calls\nFixed line: 0301234567"));
			CallDetailsActivity out = details(log, 2, 0); // an outgoing call calls back the number called
			assertEquals("Carl Dorn", text(out, R.id.CallLogEntryTitle));
			assertEquals("Call Carl Dorn: 01701234567", text(out.listView.getChildAt(0), R.id.Action) + ": " + text(out.listView.getChildAt(0), R.id.Target));

			// answering machine message: downloaded with the URL sid, played, stopped by a tap; a second one plays after the first
			assertTrue(ComSettingsChecker.getCapabilities().has(Feature.SID_FOR_URLS));
			// Every data source gets a 1000 ms duration and no preparation delay, so playback ends
			// by itself and the await below can see the task finish.
			ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
				public ShadowMediaPlayer.MediaInfo get(DataSource source) {
					return new ShadowMediaPlayer.MediaInfo(1000, 0);
				}
			});
			// Tab 1, row 1 is the answering machine call; its list holds the callback entry and
			// the message entry.
			CallDetailsActivity tam = details(log, 1, 1);
			assertEquals(2, tam.listView.getCount());
			assertEquals("Play answering machine message", text(tam.listView.getChildAt(1), R.id.Action));
			MediaPlayer first = play(rig, tam);
			// The message is saved as tam-message in the files dir and must equal rec-0-1.wav byte
			// for byte.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/tam/rec-0-1.wav")), Files.readAllBytes(new File(tam.getFilesDir(), "tam-message").toPath()));
			rig.await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return tam.currentTask == null; // played to the end
				}
			});
			// After the end the player is released (state END), and the entry shows the play icon
			// again.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
			assertEquals(R.drawable.tam_play, icon(tam));
			play(rig, tam);
			// Tapping while a message plays stops it at once: the task is cleared and the
			// downloaded file is deleted.
			tam.listView.performItemClick(tam.listView.getChildAt(1), 1, 1);
			assertNull(tam.currentTask);
			assertFalse(new File(tam.getFilesDir(), "tam-message").exists());

			// fax: offered only with a PDF viewer, downloaded and handed on as application/pdf
			assertEquals(1, details(log, 0, 1).listView.getCount());
			Intent pdf = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///fax.pdf"), "application/pdf");
			ResolveInfo viewer = new ResolveInfo();
			viewer.activityInfo = new android.content.pm.ActivityInfo();
			viewer.activityInfo.packageName = viewer.activityInfo.name = "pdf.viewer";
			// Registers pdf.viewer as a match for a PDF view intent, so a PDF viewer now exists.
			shadowOf(rig.app.getPackageManager()).addResolveInfoForIntent(pdf, viewer);
			CallDetailsActivity fax = details(log, 0, 1);
			assertEquals("Show fax", text(fax.listView.getChildAt(1), R.id.Action));
			fax.listView.performItemClick(fax.listView.getChildAt(1), 1, 1);
			rig.await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					// peek leaves the intent queued, so getNextStartedActivity below takes it.
					return shadowOf(rig.app).peekNextStartedActivity() != null;
				}
			});
			Intent shown = shadowOf(rig.app).getNextStartedActivity();
			assertEquals("application/pdf", shown.getType());
			// no external storage here: the fax stays private and the viewer may read it through the app's provider
			assertEquals("content", shown.getData().getScheme());
			// Without the read grant the viewer could not open the content URI.
			assertTrue((shown.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/fax/fax-1.pdf")),
				rig.app.getContentResolver().openInputStream(shown.getData()).readAllBytes()); // left open: closing needs java.io opened to Robolectric

			// box gone: the reload shows the error and asks the service to reconnect
			c.pause().stop().destroy();
			rig.box.stop();
			ShadowDialog.reset();
			ShadowLog.clear();
			final List<Runnable> held = new ArrayList<Runnable>();
			// AsyncTask runnables are collected instead of run, so the load can be started by hand
			// after setup.
			ShadowPausedAsyncTask.overrideExecutor(new Executor() {
				public void execute(Runnable load) {
					held.add(load); // the load runs once the screen is bound to the service
				}
			});
			CallLogActivity failed = Robolectric.buildActivity(CallLogActivity.class).setup().get();
			// Restores the normal executor; the held load is not affected.
			ShadowPausedAsyncTask.reset();
			// Starts the first held runnable on its own thread, against the stopped box.
			new Thread(held.get(0)).start();
			rig.await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return failed.loadTask == null;
				}
			});
			// The failed load shows soap_tranfer_failed in an alert.
			assertEquals(failed.getString(R.string.soap_tranfer_failed), message());
			// Waits for the BoxService log line that shows a connection check began.
			rig.await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BoxService"))
						if (l.msg.startsWith("CheckConnectionTask.onPreExecute"))
							return true;
					return false;
				}
			});
		} finally {
			rig.stop();
			ComSettingsChecker.updateSipState(0, null); // the gone box never answered the unregistration
		}
	}

	@Test
	public void cancelBeforeAnythingIsShownClosesTheScreen() throws Exception {
		// Every task is dropped, so the wait dialog stays up.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the load never ends
		try {
			// Binding fails, so no service is ever connected.
			shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new android.content.ComponentName(RuntimeEnvironment.getApplication(), BoxService.class));
			CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
			log.waitDialog.cancel();
			// Lets the cancel handling posted to the main thread run before the check.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(log.isFinishing());
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}

	@Test
	public void aCallWithoutNameAndNumberIsTitledUnknownAsInTheList() {
		Call rejected = new Call();
		// No name or number is set.
		rejected.setType(CallType.REJECTED); // an empty caller
		CallDetailsActivity d = Robolectric.buildActivity(CallDetailsActivity.class,
			new Intent(RuntimeEnvironment.getApplication(), CallDetailsActivity.class).putExtra("CALL_DATA", rejected)).setup().get();
		assertEquals(d.getString(R.string.unknown), text(d, R.id.CallLogEntryTitle));
	}

	/** Taps row i of tab t and opens the details the tap asks for. */
	private static CallDetailsActivity details(CallLogActivity log, int t, int i) {
		ListView list = log.sections[t].listView;
		// The row view is made fresh from the adapter; its position and id are both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The tap's intent is taken from the log activity and checked to target
		// CallDetailsActivity before the screen is built from it.
		Intent intent = shadowOf(log).getNextStartedActivity();
		assertEquals(CallDetailsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CallDetailsActivity.class, intent).setup().get();
	}

	/** Taps the message entry and waits until its player plays. */
	private static MediaPlayer play(BoxRig rig, final CallDetailsActivity tam) throws InterruptedException {
		tam.listView.performItemClick(tam.listView.getChildAt(1), 1, 1);
		rig.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return tam.currentTask != null && ((TamPlaybackTask) tam.currentTask).player != null
					&& ((TamPlaybackTask) tam.currentTask).player.isPlaying();
			}
		});
		// The stop icon may appear after playing starts, so it gets its own wait.
		rig.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return icon(tam) == R.drawable.tam_stop;
			}
		});
		// The player is returned so the caller can check its state after the task ends.
		return ((TamPlaybackTask) tam.currentTask).player;
	}

	private static int icon(CallDetailsActivity a) {
		// Row 1 is the action under test, message or fax; the icon is read as the resource id its
		// drawable came from.
		return shadowOf(((ImageView) a.listView.getChildAt(1).findViewById(R.id.ActionIcon)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String message() {
		// The latest dialog must be an AlertDialog, or the cast throws.
		return DialogUtils.findMessageView((AlertDialog) ShadowDialog.getLatestDialog()).getText().toString();
	}
}
