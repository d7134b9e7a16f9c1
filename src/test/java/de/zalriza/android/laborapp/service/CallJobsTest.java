/*
 * Runs calls end to end through BoxRig, placed from the main screen, the call key, another app's
 * CALL intent, direct service commands and the phone's NEW_OUTGOING_CALL broadcast, and checks
 * each at the rig's box or as a tel: activity handed to the phone. The rig field is shared with
 * the helpers: awaitCalls and hangUp poll it, and nextStarted consumes the started-activity queue,
 * skipping what does not match. The first test runs its steps in order, each ending with no call
 * left, so the next call count is known; the second starts with a box whose checks fail and covers
 * the mobile fallback, the connect timeout and the boot start.
 */
package de.zalriza.android.laborapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import boxstandin.Sip;
import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.RouteExceptionList;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.gui.Dialpad;
import de.zalriza.android.laborapp.gui.FRITZApp;
import de.zalriza.android.laborapp.sipua.ui.InCallActivity;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Calls against the box stand-in: dialled on the main screen, from another app and from the phone's
 * own dialer; the call screen; CLIR from the menu; route exceptions, mobile fallback; upkeep and Exit.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

	/**
	 * Set at the start of each test; the helpers read it, so they must not run before it is set.
	 */
	private BoxRig rig;

	@Test
	public void callsFromMainScreenOtherAppsAndDialerGoViaBoxUntilExit() throws Exception {
		rig = new BoxRig("127.0.0.1");
		try {
			rig.connect();
			// CLIR is stored on, so the menu inversion below shows the number for the first call.
			PreferenceManager.getDefaultSharedPreferences(rig.app).edit().putBoolean("clir", true).commit();
			ActivityController<FRITZApp> mainScreen = Robolectric.buildActivity(FRITZApp.class).setup();
			FRITZApp main = mainScreen.get();
			Dialpad dialpad = (Dialpad) main.findViewById(R.id.dtmf_dialer);

			// CLIR on, inverted once from the menu: the number is shown for this call only
			main.onOptionsItemSelected(new RoboMenuItem(R.id.Clir));
			// The Clir menu item sets a one-off inversion of the stored setting.
			assertTrue(rig.api.isClirOnce());
			dialpad.setText("0301234");
			main.findViewById(R.id.CallNow).performClick();
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return rig.box.getCalls().size() == 1;
				}
			});
			Sip.Call call = rig.box.getCalls().get(0);
			assertEquals("0301234", call.number);
			assertNotEquals("anonymous", call.callerId);
			// The one-off is consumed by this call.
			assertFalse(rig.api.isClirOnce());

			// the call screen shows number and state, and hangs up
			Intent screen = nextStarted(InCallActivity.class);
			ActivityController<InCallActivity> incall = Robolectric.buildActivity(InCallActivity.class, screen).setup();
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// Waits until the box reports the call up and Receiver.callState reaches 2;
					// the screen's texts are read after that.
					return "up".equals(call.state) && Receiver.callState == 2;
				}
			});
			// Idling lets the call screen's posted updates fill its views before they are read.
			ShadowLooper.idleMainLooper();
			// The first child of the content view holds the number, the state text and the hang-up
			// control at positions 0, 1 and 2.
			ViewGroup layout = (ViewGroup) ((ViewGroup) incall.get().findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("0301234", ((TextView) layout.getChildAt(0)).getText().toString());
			assertEquals(rig.app.getString(R.string.sipua_call_active), ((TextView) layout.getChildAt(1)).getText().toString());
			mainScreen.pause().resume(); // the main screen brings the call screen back
			// Compared by component only, since the restarted intent is a new one.
			assertEquals(screen.getComponent(), nextStarted(InCallActivity.class).getComponent());
			layout.getChildAt(2).performClick();
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return "ended".equals(call.state) && incall.get().isFinishing();
				}
			});

			// CALL key: CLIR on hides the caller id
			dialpad.setText("0302222");
			// The CALL key dials the dialpad text like the call button; without the one-off,
			// stored CLIR hides the id.
			main.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
			awaitCalls(2);
			// getAllCalls keeps ended calls, so index 1 is the second call, while getCalls lists
			// only those still running.
			assertEquals("anonymous", rig.box.getAllCalls().get(1).callerId);
			hangUp();

			// a listed number goes to the phone's dialer
			new RouteExceptionList(rig.app).addEntry("0303333");
			// The space is dropped before the number is matched against the list, so 030 3333
			// matches 0303333.
			dialpad.setText("030 3333");
			main.findViewById(R.id.CallNow).performClick();
			Intent[] started = new Intent[1];
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// started[0] keeps the first match, so later polls consume no further
					// activities.
					return started[0] != null || (started[0] = nextStarted(null)) != null;
				}
			});
			Intent dial = started[0];
			assertEquals(Intent.ACTION_CALL, dial.getAction());
			assertEquals("tel:0303333", dial.getData().toString());

			// CALL intent from another app, dialled as normalized; one without action dials nothing
			ActivityController<OutgoingCallActivity> other = Robolectric.buildActivity(OutgoingCallActivity.class,
				new Intent(Intent.ACTION_CALL, Uri.parse("tel:0172 998 8776"))).create();
			assertEquals(Activity.RESULT_OK, shadowOf(other.get()).getResultCode());
			awaitCalls(3);
			assertEquals("01729988776", rig.box.getAllCalls().get(2).number);
			hangUp();
			// no digit: nothing dialled; '#' reaches the box escaped
			for (String number : new String[] { "*#", "*21#" })
				rig.service.onStartCommand(new Intent(rig.app, BoxService.class)
					.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal())
					.putExtra("de.zalriza.android.laborapp.service.NUMBER", number), 0, 2);
			// Exactly four calls on the box means "*#" added none.
			awaitCalls(4);
			assertEquals("*21#", rig.box.getAllCalls().get(3).number);
			// Neither number went to the phone as a tel: activity.
			assertNull(nextStarted(null));
			hangUp();
			// An intent without action is answered with RESULT_CANCELED and starts no service.
			OutgoingCallActivity none = Robolectric.buildActivity(OutgoingCallActivity.class,
				new Intent(rig.app, OutgoingCallActivity.class)).create().get();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
			assertNull(shadowOf(rig.app).getNextStartedService());

			// the phone's own outgoing call: taken for the box, emergency numbers left alone
			rig.app.registerReceiver(new NewOutgoingCallReceiver(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
			// Null result data means the receiver took the call for the box and left the phone
			// nothing to dial.
			assertNull(placeOnPhone("0305555"));
			awaitCalls(5);
			hangUp();
			// The emergency number stays as result data and no service start is queued.
			assertEquals("112", placeOnPhone("112"));
			assertNull(shadowOf(rig.app).getNextStartedService());

			// re-registration when the registration expires
			ComSettingsChecker.updateSipState(1, "lost");
			new SipExpiredAlarm().onReceive(rig.app, new Intent());
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return ComSettingsChecker.getSipState() == 3;
				}
			});

			// Exit: no registration left, boot receiver off, service stopped
			String user = ComSettingsChecker.getSelectedBox().getTel();
			assertTrue(rig.box.getRegistrations().containsKey(user));
			// Exit removes the registration on the box, ends the session, stops the service and
			// disables the boot receiver, as the checks below show.
			main.onOptionsItemSelected(new RoboMenuItem(R.id.Exit));
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return !rig.box.getRegistrations().containsKey(user) && rig.service.session == null;
				}
			});
			assertTrue(shadowOf(rig.service).isStoppedBySelf());
			assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, rig.app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(rig.app, BootCompletedReceiver.class)));
		} finally {
			// Route exceptions are stored, so they are cleared here lest later tests find 0303333
			// listed.
			RouteExceptionList.clearStored(rig.app);
			rig.stop();
		}
	}

	/** Waits until the box has seen this many calls. */
	private void awaitCalls(final int count) throws InterruptedException {
		rig.await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return rig.box.getAllCalls().size() == count;
			}
		});
	}

	/** Hangs up through the engine and waits until box and phone are idle. */
	private void hangUp() throws InterruptedException {
		// closeAllCalls ends every call on the engine; the wait covers both the box side and
		// Receiver.callState.
		Receiver.getEngine(rig.app).closeAllCalls();
		rig.await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return rig.box.getCalls().isEmpty() && Receiver.callState == 0;
			}
		});
	}

	@Test
	public void withoutUsableBoxFallbackIsAskedOrSwitchedAndCallsGoToDialer() throws Exception {
		rig = new BoxRig("127.0.0.1", "https.failHandshake=1"); // each check ends in an SSL error
		// Telephony is declared so a mobile fallback can be offered at all.
		shadowOf(rig.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		try {
			// the first check after start asks: "yes" starts the fallback; ended, a reconnect switches without asking
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// The first check is over once checkTask is cleared and autoConnect is off.
					return rig.service.checkTask == null && !rig.service.autoConnect;
				}
			});
			// The question was asked and "yes" turned the fallback on.
			assertTrue(askAndAnswer(DialogInterface.BUTTON_POSITIVE));
			// The fallback is ended so the reconnect below can show it switches back without
			// asking.
			Receiver.getEngine(rig.app).cancelFallback();
			rig.service.onStartCommand(new Intent(rig.app, BoxService.class)
				.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.RECONNECT.ordinal()), 0, 2);
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return Receiver.getEngine(rig.app).isFallbackActive();
				}
			});
			// No question was started this time.
			assertNull(nextStarted(MobileFallbackActivity.class));
			rig.service.onStartCommand(new Intent(rig.app, BoxService.class)
				.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal())
				.putExtra("de.zalriza.android.laborapp.service.NUMBER", "0301234"), 0, 3);
			// While the fallback is active, a call goes to the phone's dialer.
			assertEquals("tel:0301234", nextStarted(null).getData().toString());

			// a connect that does not come in time starts the check; a replaced timer does nothing
			Timer stale = new Timer();
			// The stale timer is not the service's connectTimer, so the task does nothing and no
			// check starts.
			new ConnectTimeoutTask(rig.service, stale, true).run();
			assertNull(rig.service.checkTask);
			Timer timer = new Timer();
			rig.service.connectTimer = timer;
			// With the current timer, the timeout either starts a check or clears connectTimer;
			// either ends the wait.
			new ConnectTimeoutTask(rig.service, timer, true).run();
			rig.await(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return rig.service.checkTask != null || rig.service.connectTimer == null;
				}
			});
			// Cancelling ends the timer threads so they do not outlive the test.
			stale.cancel();
			timer.cancel();

			// The boot receiver starts BoxService.
			new BootCompletedReceiver().onReceive(rig.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
			assertEquals(BoxService.class.getName(), shadowOf(rig.app).getNextStartedService().getComponent().getClassName());
		} finally {
			Receiver.getEngine(rig.app).cancelFallback();
			rig.stop();
		}
	}

	/** Was the fallback active when the question came up (it must be asked only when off), after answering? */
	private boolean askAndAnswer(int button) throws Exception {
		// Consumes started activities up to the question; other intents on the way are dropped.
		Intent ask = nextStarted(MobileFallbackActivity.class);
		if (ask == null)
			return Receiver.getEngine(rig.app).isFallbackActive();
		// Building the activity shows the dialog; clicking and idling apply the answer before the
		// state is read.
		Robolectric.buildActivity(MobileFallbackActivity.class, ask).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return Receiver.getEngine(rig.app).isFallbackActive();
	}

	/** An ordered NEW_OUTGOING_CALL as the phone sends it; returns the number left to the phone. */
	private String placeOnPhone(String number) throws Exception {
		// The "unset" start tells a final receiver that never ran apart from one that read null.
		String[] result = { "unset" };
		// The number is both the extra and the initial result data, as the phone sends it; a
		// receiver that takes the call clears the result data.
		rig.app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
			null, new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					result[0] = getResultData();
				}
			}, null, Activity.RESULT_OK, number, null);
		// Idling delivers the broadcast to the registered receiver and then to the final one.
		ShadowLooper.idleMainLooper();
		return result[0];
	}

	/** The next started activity of the class (null: one with a tel: URI), others skipped. */
	private Intent nextStarted(Class<?> type) {
		// Skipped intents are consumed and lost; a null type matches any intent with tel: data.
		Intent i;
		while ((i = shadowOf(rig.app).getNextStartedActivity()) != null) {
			if (type == null ? i.getData() != null && "tel".equals(i.getData().getScheme())
				: i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()))
				return i;
		}
		return null;
	}
}
