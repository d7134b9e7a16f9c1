/*
 * Runs the app once against a BoxStandIn serving stubs/data and prints what a user would see.
 * start() first sets up the password, Wi-Fi, the key store provider and the box, then acts as the
 * system: it builds FRITZApp, creates BoxService from the intent the activity started, and
 * registers the service's binder before resume binds to it. login() and loginShown() share the
 * pending field: loginShown keeps the last DialogActivity intent it drains, and login answers that
 * intent and clears pending, so a second request stands out. The finally block stops the box and
 * removes the provider even when a step fails.
 */
package de.zalriza.android.laborapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import boxstandin.BoxStandIn;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.gui.DialogActivity;
import de.zalriza.android.laborapp.gui.FRITZApp;
import de.zalriza.android.laborapp.service.BoxService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.Properties;

import keystore.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher does, with the box stand-in on stubs/data found by SSDP on 127.0.0.1 and Wi-Fi
 * up; plays the host (creates the service the app starts, hands it the app's commands) and the user (answers the
 * login dialog with -Dbox.password, default the stand-in's), then prints the main screen's texts and the
 * notification and writes a PNG of the screen to target/main-screen.png (in -DbuildDir if given).
 * Not a test (its name keeps surefire off it): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Robolectric's application for this run; its shadow records the services and activities the
	 * app starts, which is how the started service and the login dialog are found.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BoxService service;

	@Test
	public void start() throws Exception {
		Properties data = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/data/box.properties")) {
			data.load(in);
		}
		// -Dbox.password wins; otherwise the password key of box.properties is used, and if both
		// are missing, null is typed into the dialog.
		String password = System.getProperty("box.password", data.getProperty("password"));
		BoxRig.onWifi("127.0.0.1");
		// Registered before the box and the app start, and removed again in the finally block so
		// later runs in the same JVM begin without it.
		Security.addProvider(new AndroidKeyStoreStandIn());
		BoxStandIn box = BoxStandIn.start(new File("stubs/data"));
		try {
			// onCreate starts the service; the host creates it before onResume binds to it
			ActivityController<FRITZApp> main = Robolectric.buildActivity(FRITZApp.class).create();
			Intent started = shadowOf(app).getNextStartedService();
			// The order matters: the service must exist and its binder be registered before
			// resume(), or the activity's bind would find no service; onStartCommand then delivers
			// the start intent as the system would, with start id 1.
			service = Robolectric.buildService(BoxService.class, started).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BoxService.class),
				service.onBind(started));
			service.onStartCommand(started, 0, 1);
			main.start().postCreate(null).resume().visible().windowFocusChanged(true);

			Dialog login = login(password);
			// Stops waiting when SIP state 3 is reached, printed below as logged in, or when
			// loginShown() finds a new dialog request after login() cleared pending.
			BoxRig.await(service, 60, () -> ComSettingsChecker.getSipState() == 3 || loginShown() != null);
			Intent again = loginShown();
			if (again != null) {
				Robolectric.buildActivity(DialogActivity.class, again).setup();
				System.out.println("== Login dialog again:");
				print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			} else {
				System.out.println("== Logged in: box state " + ComSettingsChecker.getState() + ", SIP state "
					+ ComSettingsChecker.getSipState() + ", registered " + box.getRegistrations().keySet());
			}
			// Runs work posted to the main thread so the screen shows its latest state before it
			// is read and drawn.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== Main screen:");
			View screen = main.get().getWindow().getDecorView();
			print(screen);
			Notification n = shadowOf(service).getLastForegroundNotification();
			if (n != null)
				System.out.println("== Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			System.out.println("== Wi-Fi locks held: "
				+ shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
			Dialog top = ShadowDialog.getLatestDialog();
			// Prints only a dialog other than the answered login that is still showing, and only
			// when no second login was printed already.
			if (again == null && top != null && top != login && top.isShowing()) {
				System.out.println("== Dialog over the main screen:");
				print(top.getWindow().getDecorView());
			}
			// Sized from the decor view's laid-out width and height; a view with size 0 would make
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File(System.getProperty("buildDir", "target"), "main-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== Screen: " + png);
		} finally {
			box.stop();
			Security.removeProvider("AndroidKeyStore");
		}
	}

	/** Waits for the login dialog the main screen opens, types the password and presses OK, as a user would. */
	private Dialog login(String password) throws InterruptedException {
		BoxRig.await(service, 60, () -> loginShown() != null);
		Dialog dialog = BoxRig.answer(loginShown(), password);
		// Cleared so that afterwards loginShown() returns non-null only for a login request
		// started after this one.
		pending = null;
		return dialog;
	}

	private Intent pending;

	/** The login dialog the app started last and no one answered yet, or null. */
	private Intent loginShown() {
		Intent i;
		// Each call removes the intent from the shadow's queue, so this loop consumes every
		// started activity: non-dialog starts are dropped and, of several dialog starts, the last
		// one wins.
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
			if (DialogActivity.class.getName().equals(i.getComponent().getClassName()))
				pending = i;
		return pending;
	}

	/** Prints the text of each visible TextView under the view, in tree order. */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
