/*
 * Prepares a test environment. It copies the stubs/data tree to a temp directory, appends extra
 * properties, starts BoxStandIn on that directory, and creates BoxService through Robolectric with
 * its binder registered for bindService. Tests then drive it with await, which advances the main
 * looper and hands started service intents to the service until a condition holds. login and
 * connect go through the password dialog the service asks for. stop must run after each test,
 * because it resets ComSettingsChecker, stops the box and removes the audio hooks.
 */
package de.zalriza.android.laborapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import boxstandin.BoxStandIn;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.gui.DialogActivity;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.laborapp.service.BoxServiceBinder;
import de.zalriza.android.laborapp.service.ComErrorMessage;
import de.zalriza.android.laborapp.sipua.ui.Receiver;
import de.zalriza.android.laborapp.sipua.ui.SipRegistration;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's service bound to a box stand-in on a temp copy of stubs/data, on Wi-Fi with SIP registration on
 * and an Android ID (so the box can tell this device's VoIP client).
 * Screens bound with bindService get the service's binder.
 */
public final class BoxRig {
	public final Application app = RuntimeEnvironment.getApplication();
	public final BoxStandIn box;
	public final BoxService service;
	public final BoxServiceApi api;
	/** Microphone (silent until a test gives it a tone) and speaker. */
	public final AudioDevice audio = AudioDevice.install(0);

	/** ssdpTarget: where the M-SEARCH goes ("127.0.0.1" finds the stand-in); extra: lines added to box.properties. */
	public BoxRig(String ssdpTarget, String... extra) throws Exception {
		// Wi-Fi, the SSDP target, SIP registration and the Android ID are all set before the
		// service is created, so its first checks already see them.
		onWifi(ssdpTarget);
		SipRegistration.setEnabled(app, true);
		Receiver.current = null;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1d0c3b2a4f19"); // this device's id
		// Copying leaves stubs/data unchanged, and each rig works in a fresh directory. Files.walk
		// lists a directory before its contents, so directories exist before their files are
		// copied; the root is skipped because the temp directory already exists.
		Path src = Paths.get("stubs/data"), dir = Files.createTempDirectory("boxrig");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.equals(src))
					Files.copy(p, dir.resolve(src.relativize(p).toString()));
		}
		// Opens in append mode. Each extra line is written after a newline so it cannot join the
		// file's last line; for example, "x=1" adds "\nx=1".
		try (FileWriter w = new FileWriter(dir.resolve("box.properties").toFile(), true)) {
			for (String line : extra)
				w.write("\n" + line);
		}
		box = BoxStandIn.start(dir.toFile());
		service = Robolectric.buildService(BoxService.class).create().get();
		Intent bind = new Intent(app, BoxService.class);
		// onBind is called directly, and its binder is used as the API for the whole test.
		api = (BoxServiceApi) service.onBind(bind);
		// Any bindService to BoxService now receives the same binder object as api.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BoxService.class), (android.os.IBinder) api);
		service.onStartCommand(bind, 0, 1);
	}

	/** Puts the host on Wi-Fi with the SSDP search aimed at the target. */
	public static void onWifi(String ssdpTarget) {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is in place before the service reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ssdp_target", ssdpTarget).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper and hands the commands sent to the service to it until the condition holds (30 s). */
	public void await(BooleanSupplier condition) throws InterruptedException {
		await(service, 30, condition);
	}

	/** The same for a service the caller created, for up to the given seconds. */
	public static void await(BoxService service, int seconds, BooleanSupplier condition) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Each round idles the looper 50 ms of virtual time and sleeps 50 ms of real time, so 30
		// seconds gives 600 rounds. The condition is checked before each round, and one that
		// already holds returns at once.
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent intent;
			// Robolectric records startService calls instead of running them. This drains that
			// queue and delivers only the intents for BoxService, dropping the others.
			while ((intent = shadowOf(app).getNextStartedService()) != null)
				if (BoxService.class.getName().equals(intent.getComponent().getClassName()))
					service.onStartCommand(intent, 0, 0);
			// The real sleep gives background threads, such as the box and socket readers, time to
			// progress; advancing the virtual looper clock alone would not.
			Thread.sleep(50);
		}
		// One last check after the loop, so a condition that became true in the last round still
		// passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for the next login dialog started, types the password and presses OK; returns the dialog. */
	public AlertDialog login(String password) throws InterruptedException {
		// A one-element array lets the lambda store the intent it finds.
		Intent[] next = new Intent[1];
		await(() -> {
			Intent i;
			// Activities started before the dialog are taken from the queue and dropped. The loop
			// stops at the first DialogActivity and leaves any later ones queued.
			while (next[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null)
				if (DialogActivity.class.getName().equals(i.getComponent().getClassName()))
					next[0] = i;
			return next[0] != null;
		});
		return answer(next[0], password);
	}

	/** Shows the login dialog for the error as the main screen does and logs in with the password; returns the dialog. */
	public AlertDialog login(ComErrorMessage error, String password) throws InterruptedException {
		// Starts a DialogActivity, which login(password) then takes from the started activities.
		DialogActivity.showLoginDialog(app, error.getUdn(), error.getWarning(), error.isAnonymousLogin());
		return login(password);
	}

	/** Opens the login dialog the intent starts, types the password and presses OK; returns the dialog. */
	public static AlertDialog answer(Intent login, String password) {
		// setup runs the activity through create, start and resume so its dialog shows; the most
		// recently shown dialog is taken as the login dialog.
		Robolectric.buildActivity(DialogActivity.class, login).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.Password)).setText(password);
		// Runs the dialog's positive-button handler, as a tap on OK would.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	/** Lets the service find the box by SSDP and logs in with the box's password; waits for SIP registration. */
	public void connect() throws Exception {
		// The wait ends only when the service's error is the box password check.
		await(() -> api.getError() != null && api.getError().getResult() == CheckResult.FRITZBOX_PASSWORD);
		login(api.getError(), "box-secret-42");
		await(() -> ComSettingsChecker.getSipState() == 3);
	}

	/** The first preference in the group (depth first, categories left out) whose title is the text, or null. */
	public static Preference find(PreferenceGroup group, CharSequence title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			// A category is never returned itself, but its children are still searched.
			// String.valueOf turns a null title into "null" instead of throwing.
			if (!(p instanceof PreferenceCategory) && title.toString().equals(String.valueOf(p.getTitle())))
				return p;
			// Recursing before moving to the next sibling makes the search depth first, so a match
			// inside an earlier group wins.
			if (p instanceof PreferenceGroup && (p = find((PreferenceGroup) p, title)) != null)
				return p;
		}
		return null;
	}

	/** Clicks the preference as the list would. */
	public static void click(Preference p) {
		// Calls the click listener directly, so a preference with no listener set throws
		// NullPointerException here.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	public void stop() throws Exception {
		try {
			// SIP registration is switched off before the start command is sent, and the box keeps
			// running until isConnected has turned false.
			SipRegistration.setEnabled(app, false);
			service.onStartCommand(new Intent(app, BoxService.class), 0, 3);
			await(() -> !((BoxServiceBinder) api).isConnected());
		} finally {
			// Runs even if the wait timed out, so checker state, the running box and the audio
			// hooks do not carry over into the next test.
			ComSettingsChecker.reset();
			box.stop();
			audio.uninstall();
		}
	}
}
