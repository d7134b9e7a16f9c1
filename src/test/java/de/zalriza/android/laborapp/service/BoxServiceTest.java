/*
 * Runs BoxService end to end through BoxRig: rig.await polls conditions while the service works in
 * the background, rig.login answers a login error with a password, and rig.box records
 * registrations and calls. The first test goes from the login error through registration,
 * notification, Wi-Fi lock and answering machines to a call with CLIR once; the second loses the
 * box and checks that the keep-alive alarm brings the service down to calling through the phone.
 */
package de.zalriza.android.laborapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.gui.TamPreference;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The service against the box stand-in: finds the box by SSDP, asks for the password in the login
 * dialog (again with the warning after a wrong one), provisions this phone's VoIP client and
 * registers; notification and Wi-Fi lock follow, the box's answering machines are loaded, and a call
 * goes via the box with CLIR once.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxServiceTest {

	@Test
	public void connectsAfterLoginAndRegisters() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		Application app = rig.app;
		BoxService service = rig.service;
		final BoxServiceApi api = rig.api;
		try {
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// The first sign of progress is a login error on the api, since no password is
					// stored yet.
					return api.getError() != null;
				}
			});
			ComErrorMessage error = api.getError();
			assertEquals(CheckResult.FRITZBOX_PASSWORD, error.getResult());
			// The first request carries no warning; only one after a wrong password does.
			assertNull(error.getWarning());

			rig.login(error, "wrong");
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// Waits for a new error object, so the one already answered is not taken for
					// the second request.
					return api.getError() != null && api.getError() != error;
				}
			});
			ComErrorMessage again = api.getError();
			assertEquals(CheckResult.FRITZBOX_PASSWORD, again.getResult());
			assertEquals(app.getString(R.string.password_box_warning), again.getWarning());

			rig.login(again, "box-secret-42");
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// Waits for SIP state 3; the registration on the box and the notification are
					// checked after it.
					return ComSettingsChecker.getSipState() == 3;
				}
			});
			assertEquals(CheckResult.OK, ComSettingsChecker.getState());
			String user = ComSettingsChecker.getSelectedBox().getTel();
			assertTrue(rig.box.getRegistrations().containsKey(user));
			Notification notification = shadowOf(service).getLastForegroundNotification();
			assertEquals(app.getString(R.string.regok), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// One Wi-Fi lock is held while registered.
			assertEquals(1, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// The answering machines are loaded after registration; the selected number is
					// set once they have arrived.
					return "**600".equals(TamPreference.getSelectedNumber());
				}
			});

			// CLIR once hides the caller id for the next call and is then reset, as the last two
			// checks show.
			api.setClirOnce(true);
			// The call is sent as a start command carrying the enum ordinal and the number, with
			// startId 2.
			service.onStartCommand(new Intent(app, BoxService.class)
				.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal())
				.putExtra("de.zalriza.android.laborapp.service.NUMBER", "0303333"), 0, 2);
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return !rig.box.getCalls().isEmpty();
				}
			});
			assertEquals("anonymous", rig.box.getCalls().get(0).callerId);
			assertFalse(api.isClirOnce());
		} finally {
			rig.stop();
		}
	}

	@Test
	public void keepAliveFindsTheBoxGone() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		Application app = rig.app;
		BoxService service = rig.service;
		try {
			rig.connect();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm keepAlive = alarms.peekNextScheduledAlarm();
			// Once connected, the keep-alive is scheduled within 30 seconds of now.
			assertTrue(keepAlive.getTriggerAtMs() <= SystemClock.elapsedRealtime() + 30000);

			// the box goes away; after a network change no box is selected, and the keep-alive finds it
			rig.box.stop();
			// A network change makes the service check again; with the box gone, the selection is
			// cleared.
			service.onStartCommand(new Intent(app, BoxService.class)
				.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.NETWORKCHANGED.ordinal()), 0, 2);
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// A null checkTask shows the check has finished, so the alarm fires against a
					// settled state.
					return ComSettingsChecker.getSelectedBox() == null && service.checkTask == null;
				}
			});
			// Firing the saved alarm runs the keep-alive, which finds no box and drops the SIP
			// state to 0.
			alarms.fireAlarm(keepAlive);
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return ComSettingsChecker.getSipState() == 0;
				}
			});
			// Without registration the foreground notification and the Wi-Fi lock are both
			// released.
			assertNull(shadowOf(service).getLastForegroundNotification());
			assertEquals(0, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
			service.onStartCommand(new Intent(app, BoxService.class)
				.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal())
				.putExtra("de.zalriza.android.laborapp.service.NUMBER", "0301234"), 0, 3);
			// With no box, a call goes to the phone as a tel: activity.
			assertEquals("tel:0301234", shadowOf(app).getNextStartedActivity().getData().toString());
		} finally {
			rig.stop();
		}
	}
}
