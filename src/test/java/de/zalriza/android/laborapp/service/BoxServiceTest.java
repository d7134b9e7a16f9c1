package de.zalriza.android.laborapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import boxstandin.BoxStandIn;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.gui.DialogActivity;
import de.zalriza.android.laborapp.gui.TamPreference;
import de.zalriza.android.laborapp.sipua.ui.Receiver;
import de.zalriza.android.laborapp.sipua.ui.SipRegistration;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The service against the box stand-in: finds the box by SSDP, asks for the password in the login
 * dialog (again with the warning after a wrong one), provisions this phone's VoIP client and
 * registers; notification and Wi-Fi lock follow, the box's answering machines are loaded, and a call
 * goes via the box with CLIR once.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BoxService service;

	@Test
	public void connectsAfterLoginAndRegisters() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ssdp_target", "127.0.0.1").commit();
		SipRegistration.setEnabled(app, true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Receiver.current = null;
		BoxStandIn box = BoxStandIn.start(new File("stubs/data"));
		try {
			service = Robolectric.buildService(BoxService.class).create().get();
			BoxServiceApi api = (BoxServiceApi) service.onBind(null);
			service.onStartCommand(new Intent(app, BoxService.class), 0, 1);

			await(() -> api.getError() != null);
			ComErrorMessage error = api.getError();
			assertEquals(CheckResult.FRITZBOX_PASSWORD, error.getResult());
			assertNull(error.getWarning());

			login(error, "wrong");
			await(() -> api.getError() != null && api.getError() != error);
			ComErrorMessage again = api.getError();
			assertEquals(CheckResult.FRITZBOX_PASSWORD, again.getResult());
			assertEquals(app.getString(R.string.password_box_warning), again.getWarning());

			login(again, "box-secret-42");
			await(() -> ComSettingsChecker.getSipState() == 3);
			assertEquals(CheckResult.OK, ComSettingsChecker.getState());
			String user = ComSettingsChecker.getSelectedBox().getTel();
			assertTrue(box.getRegistrations().containsKey(user));
			Notification notification = shadowOf(service).getLastForegroundNotification();
			assertEquals(app.getString(R.string.regok), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(1, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
			await(() -> "**600".equals(TamPreference.getSelectedNumber()));

			api.setClirOnce(true);
			service.onStartCommand(new Intent(app, BoxService.class)
				.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal())
				.putExtra("de.zalriza.android.laborapp.service.NUMBER", "0303333"), 0, 2);
			await(() -> !box.getCalls().isEmpty());
			assertEquals("anonymous", box.getCalls().get(0).callerId);
			assertFalse(api.isClirOnce());
		} finally {
			SipRegistration.setEnabled(app, false);
			service.onStartCommand(new Intent(app, BoxService.class), 0, 3);
			await(() -> service.session == null);
			ComSettingsChecker.reset();
			box.stop();
		}
	}

	/** Shows the login dialog for the error as the main screen does, and enters the password. */
	private void login(ComErrorMessage error, String password) throws Exception {
		DialogActivity.showLoginDialog(app, error.getUdn(), error.getWarning(), error.isAnonymousLogin());
		Robolectric.buildActivity(DialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.Password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper and hands the commands sent to the service to it until the condition holds. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				if (BoxService.class.getName().equals(intent.getComponent().getClassName()))
					service.onStartCommand(intent, 0, 0);
			}
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
