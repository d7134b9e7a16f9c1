/*
 * Tests static helpers and the route decision, which reads static state in ComSettingsChecker and
 * Receiver; the @After method resets that state after each test.
 */
package de.zalriza.android.laborapp.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Route decision (box or mobile network), number normalizing, and the address and device id rules. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

	@After
	public void reset() {
		// The SIP state and Receiver.current are static and would otherwise carry into the next
		// test.
		ComSettingsChecker.updateSipState(0, null);
		Receiver.current = null;
	}

	@Test
	public void normalizeUnifiesSpellings() {
		// A leading + becomes 00, and spaces, brackets and dashes are dropped.
		assertEquals("004930123", RouteNormalizer.normalize("+49 (30) 123"));
		assertEquals("004930123", RouteNormalizer.normalize("0049-30-123"));
		assertEquals("**600", RouteNormalizer.normalize("**600"));
		// Letters and a plus that is not leading are dropped, which can leave an empty string.
		assertEquals("", RouteNormalizer.normalize("abc+"));
	}

	@Test
	public void exceptionsTakeTheOtherRouteAndEmergencyNeverGoesViaBox() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Receiver.appContext = app;
		// The SIP state is still 0 here, so no number goes via the box.
		assertFalse("not registered", RouteNormalizer.shouldCallViaBox("030123"));
		ComSettingsChecker.updateSipState(3, null);
		assertTrue(RouteNormalizer.shouldCallViaBox("030123"));
		// 112 stays off the box even with state 3.
		assertFalse(RouteNormalizer.shouldCallViaBox("112"));

		new RouteExceptionList(app).addEntry(RouteNormalizer.normalize("030 123"));
		assertFalse(RouteNormalizer.shouldCallViaBox("030123"));
		new RouteExceptionList(app).setMobileRouteEnabled(true);
		// Enabling the mobile route flips the list: the listed 030123 now goes via the box, and
		// the unlisted 0301 does not.
		assertTrue("listed number with always mobile", RouteNormalizer.shouldCallViaBox("030123"));
		assertFalse(RouteNormalizer.shouldCallViaBox("0301"));

		// Fallback on the engine overrides both the list and the mobile-route switch.
		Receiver.getEngine(app).startFallback();
		assertFalse("mobile fallback", RouteNormalizer.shouldCallViaBox("030123"));
	}

	@Test
	public void privateAddressesAndDeviceIds() throws Exception {
		assertTrue(IpAddresses.isPrivateIpv4("172.31.0.1"));
		assertFalse(IpAddresses.isPrivateIpv4("172.32.0.1"));
		assertTrue(IpAddresses.isPrivateIpv4("10.1.2.3"));
		assertFalse(IpAddresses.isPrivateIpv4("8.8.8.8"));

		assertEquals("imei;;", DeviceId.parse("imei;;").toString());
		// An id with only the imei set equals one with all three fields; ids that differ in the
		// third field, or in their number of fields, are not equal.
		assertTrue(DeviceId.parse("imei;;").equals(DeviceId.parse("imei;mac;id")));
		assertFalse(DeviceId.parse(";;id1").equals(DeviceId.parse(";;id2")));
		assertFalse(DeviceId.parse("a;b").equals(DeviceId.parse("a;b;c")));
	}
}
