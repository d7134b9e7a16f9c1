package de.zalriza.android.laborapp.sipua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import boxstandin.BoxStandIn;
import boxstandin.Sip;

import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.sipua.ui.InCallActivity;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine as the service drives it: register with the selected box's line, call with CLIR, hang up, unregister. */
@RunWith(RobolectricTestRunner.class)
public class SipEngineTest {

	/** Selects a box the way a connection check leaves it. */
	static class Selection extends ComSettingsChecker {
		static void select(String udn) {
			currentBox = udn;
		}
	}

	@Test
	public void registersCallsAndHangsUpWithTheSelectedBoxLine() throws Exception {
		final BoxStandIn standIn = BoxStandIn.start(new File("stubs/data"));
		try {
			final Application app = RuntimeEnvironment.getApplication();
			ComSettingsChecker.init(app);
			// init must have loaded the box cache before the test box is added to it.
			assertTrue(ComSettingsChecker.getCachedBoxes().isLoaded());
			BoxInfo box = new BoxInfo(true, "uuid:sip-test", new URL("http://127.0.0.1:49000/tr64desc.xml"), "AVM", null);
			box.markSeen(true);
			// The line and password must match a user the BoxStandIn server knows; the later waits
			// look for 620 among its registrations.
			box.setTelCredentials("620", "phone-pass-620");
			ComSettingsChecker.getCachedBoxes().add(box);
			Selection.select("uuid:sip-test");

			SipEngine engine = Receiver.getEngine(app);
			engine.register();
			await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return standIn.getRegistrations().containsKey("620");
				}
			});
			await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return sipStates(app).contains(3);
				}
			});
			// sipStates has drained every started service intent into states, so the list now
			// holds the whole SIPSTATE sequence, which must be exactly 2 then 3.
			assertEquals(Arrays.asList(2, 3), states);

			// true hides the caller ID, which the box records as anonymous.
			engine.call("0303333", true);
			await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return Receiver.callState == SipUserAgent.CALL_ACTIVE;
				}
			});
			final Sip.Call call = standIn.getCalls().get(0);
			assertEquals("anonymous", call.callerId);
			// An active call leaves InCallActivity as the next recorded activity start.
			assertEquals(InCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			engine.closeAllCalls();
			await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return Receiver.callState == SipUserAgent.CALL_IDLE && "ended".equals(call.state);
				}
			});

			engine.stop();
			engine.unregister();
			await(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return !standIn.getRegistrations().containsKey("620");
				}
			});
		} finally {
			// Receiver.current and the box cache are static, so they are cleared for the next test
			// before the server is stopped.
			Receiver.current = null;
			ComSettingsChecker.reset();
			ComSettingsChecker.getCachedBoxes().clear();
			standIn.stop();
		}
	}

	/**
	 * Kept across polls because each poll drains only the intents not yet seen; -1 marks an intent
	 * without a SIPSTATE extra.
	 */
	private final List<Integer> states = new ArrayList<Integer>();

	/** SIPSTATE of every SETSIP command sent to the service so far. */
	private List<Integer> sipStates(Application app) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			states.add(intent.getIntExtra("de.zalriza.android.laborapp.service.SIPSTATE", -1));
		return states;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a timeout
		// fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}
