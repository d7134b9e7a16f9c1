package de.zalriza.android.laborapp.sipua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import boxstandin.BoxStandIn;
import boxstandin.Sip;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SIP core against the box stand-in's registrar (user 620 of stubs/data/box.properties). */
public class SipUserAgentTest {

	private static BoxStandIn box;
	/**
	 * Copy-on-write because call states can arrive from the caller thread in the CLIR test while
	 * the main thread reads them.
	 */
	private final List<Integer> states = new CopyOnWriteArrayList<Integer>();
	private SipUserAgent ua;

	@BeforeClass
	public static void startBox() throws Exception {
		box = BoxStandIn.start(new File("stubs/data"));
	}

	@AfterClass
	public static void stopBox() {
		box.stop();
	}

	@Before
	public void open() throws IOException {
		ua = agent("phone-pass-620");
	}

	@After
	public void close() {
		ua.close();
	}

	private SipUserAgent agent(String password) throws IOException {
		return new SipUserAgent(BoxStandIn.HOST, BoxStandIn.SIP_PORT, "620", password, "Desk phone",
			new SipUserAgent.Listener() {
				@Override
				public void onCallState(String number, int state) {
					states.add(state);
				}

				@Override
				public CallAudio openAudio() {
					return null;
				}
			});
	}

	@Test
	public void digestMatchesRfc2617Example() {
		// A fixed expected response pins both the argument order and the hashing done by
		// DigestAuth.response.
		assertEquals("6629fae49393a05397450978507c4ef1", DigestAuth.response("Mufasa", "testrealm@host.com",
			"Circle Of Life", "GET", "/dir/index.html", "dcd98b7102dd2f0e8b11d0f600bfb0c093", "auth", "00000001", "0a4f113b"));
	}

	@Test
	public void registersWithDigestAndExpiresZeroRemoves() throws IOException {
		// register returns the expiry the registrar granted; 3600 adds the binding and 0 removes
		// it again.
		assertEquals(3600, ua.register(3600));
		assertTrue(box.getRegistrations().containsKey("620"));
		assertEquals(0, ua.register(0));
		assertFalse(box.getRegistrations().containsKey("620"));
	}

	@Test
	public void wrongPasswordIsRefused() throws IOException {
		SipUserAgent wrong = agent("wrong");
		try {
			wrong.register(3600);
			fail();
		} catch (IOException e) {
			// The refusal surfaces as an IOException whose message is the SIP status line.
			assertEquals("403 Forbidden", e.getMessage());
		} finally {
			wrong.close();
		}
	}

	@Test
	public void callIsAnsweredWithCallerIdAndEndedByBye() throws IOException {
		ua.call("0301111", false);
		Sip.Call call = boxCall("0301111");
		assertEquals("620", call.callerId);
		assertEquals("up", call.state);
		ua.hangup();
		assertEquals("ended", call.state);
		// An answered call passes calling, active and idle in that order, with no other state in
		// between.
		assertEquals(Arrays.asList(SipUserAgent.CALL_CALLING, SipUserAgent.CALL_ACTIVE, SipUserAgent.CALL_IDLE), states);
	}

	@Test
	public void clirCallIsAnonymousAndCancelledBeforeAnswer() throws Exception {
		// call blocks until the box answers or the call ends, so it runs on its own thread; an
		// IOException there adds -1, which makes the final state check fail.
		Thread caller = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ua.call("0302222", true);
				} catch (IOException e) {
					states.add(-1);
				}
			}
		});
		caller.start();
		Sip.Call call = null;
		// Polls up to 40 times at 25 ms for the box to see the call; a call still null afterwards
		// fails on the next line.
		for (int i = 0; i < 40 && call == null; i++) {
			Thread.sleep(25);
			call = boxCall("0302222");
		}
		assertEquals("anonymous", call.callerId);
		assertEquals("id", call.privacy);
		// Hanging up while the call still rings makes the box mark it cancelled, and the phone
		// goes from calling straight to idle.
		ua.hangup();
		caller.join(5000);
		assertEquals("cancelled", call.state);
		assertEquals(Arrays.asList(SipUserAgent.CALL_CALLING, SipUserAgent.CALL_IDLE), states);
	}

	private static Sip.Call boxCall(String number) {
		// Linear search over the box's calls; returns null when no call has that number.
		for (Sip.Call call : box.getAllCalls()) {
			if (call.number.equals(number))
				return call;
		}
		return null;
	}
}
