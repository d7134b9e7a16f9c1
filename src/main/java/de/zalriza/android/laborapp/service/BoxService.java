/*
 * Long-running Android service that takes commands from startService intents sent by its receivers
 * and other callers. onStartCommand turns each intent into a ServiceCommand and either acts at
 * once or posts a runnable to the handler, so checks, engine updates and listener calls run in
 * order on the thread that created the service. The helper classes get the service itself and read
 * and write its package fields. connectTimer changes only under synchronized on the service.
 * STARTSTOP has to come first, because the network and SIP refresh commands do nothing while
 * session is null.
 */
package de.zalriza.android.laborapp.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import de.zalriza.android.laborapp.audio.ClirPreference;
import de.zalriza.android.laborapp.audio.RouteNormalizer;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ClientInfoLoader;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.gui.SettingsActivity;
import de.zalriza.android.laborapp.gui.SettingsRouteExceptionsActivity;
import de.zalriza.android.laborapp.gui.TamPreference;
import de.zalriza.android.laborapp.sipua.SipEngine;
import de.zalriza.android.laborapp.sipua.ui.Receiver;
import de.zalriza.android.laborapp.sipua.ui.SipRegistration;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the box connection, the SIP registration, the ongoing notification and the Wi-Fi lock,
 * and takes the ServiceCommand sent as ordinal in the extra COMMAND. The work is split into the
 * helpers of this package, which use the package fields below.
 */
public class BoxService extends Service {

	/** Delay after a network change before a check starts even if none started by itself. */
	private static final long CONNECT_TIMEOUT = 15000;

	/** Bound clients; changed by the binder while the handler iterates. */
	final List<WeakReference<ServiceListener>> listeners = new CopyOnWriteArrayList<WeakReference<ServiceListener>>();
	/** The SIP engine while the service runs (registration switched on), else null. */
	SipEngine session = null;
	ServiceCallback serviceCallback;
	/**
	 * Created in onCreate, so it posts to the looper of the thread that created the service;
	 * everything posted runs in turn on that thread.
	 */
	Handler handler;
	ComErrorMessage currentError = null;
	/**
	 * When true, the next call via the box inverts the CLIR setting; call() resets it, so it lasts
	 * for one call.
	 */
	boolean clirOnce = false;
	CheckConnectionTask checkTask = null;
	/**
	 * The pending check after a network change; there is one at a time, it is replaced on every
	 * change and it is cancelled in onDestroy.
	 */
	Timer connectTimer = null;
	/** Set for the first check after start: if it finds no box the help is shown. */
	boolean autoConnect = false;
	/**
	 * Read and cleared by startRegistration: while it is set, the next registration reloads the
	 * engine's line even without restart.
	 */
	boolean boxChanged = false;
	boolean passwordFailedOnce = false;

	private ServiceNotificationManager notificationManager;
	private WifiLockManager wifiLockManager;
	private NetworkChangeReceiver networkReceiver;
	private BoxServiceBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		ComSettingsChecker.init(this);
		SettingsActivity.upgradeSettings(this);
		// The application context is not tied to the lifetime of this service object.
		Receiver.appContext = getApplicationContext();

		handler = new Handler();
		serviceCallback = new ServiceCallback(this);
		notificationManager = new ServiceNotificationManager(this);
		wifiLockManager = new WifiLockManager(this);
		binder = new BoxServiceBinder(this);
		networkReceiver = new NetworkChangeReceiver();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Unregistered first: the receiver calls startService, which from here on would create the
		// service anew.
		unregisterReceiver(networkReceiver);
		// Cancelled under the same lock as in NETWORKCHANGED, so no pending ConnectTimeoutTask
		// fires after the service is gone.
		synchronized (this) {
			if (connectTimer != null) {
				connectTimer.cancel();
				connectTimer = null;
			}
		}
		wifiLockManager.releaseWifiLock();
		notificationManager.resetNotification();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart after the process was killed comes without intent: start as on STARTSTOP.
		int command = (intent == null ? ServiceCommand.STARTSTOP.ordinal()
			: intent.getIntExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.STARTSTOP.ordinal()));

		// A COMMAND ordinal outside ServiceCommand throws ArrayIndexOutOfBoundsException here.
		switch (ServiceCommand.values()[command]) {
		// Follows the registration setting. On with no session starts one. On with a session does
		// nothing, so repeated starts are harmless. Off with a session shuts down, and off without
		// a session stops the service.
		case STARTSTOP:
			if (SipRegistration.isEnabled(this)) {
				if (session == null) {
					session = Receiver.getEngine(this);
					autoConnect = true;
					handler.post(new ConnectStartRunnable(this, false));
				}
			} else if (session != null) {
				// Sleeps between engine stop and unregister, so not on the main thread.
				new Thread(new ServiceShutdownRunnable(this)).start();
			} else {
				stopSelf();
			}
			break;
		case NETWORKCHANGED:
			// Ignored until STARTSTOP has created a session.
			if (session != null) {
				refreshWifiLock();
				handler.post(new ReconnectRunnable(this));
				// A check starts at the latest after the timeout.
				synchronized (this) {
					if (connectTimer != null)
						connectTimer.cancel();
					// Each change replaces the timer, so a burst of changes waits for the last
					// one: changes at 0, 5 and 10 s give one timeout check at 25 s.
					connectTimer = new Timer();
					connectTimer.schedule(new ConnectTimeoutTask(this, connectTimer, true), CONNECT_TIMEOUT);
				}
			}
			break;
		case SETSIP:
			// intent is not null here, because a null intent always maps to STARTSTOP; updateState
			// runs only when updateSipState returns true.
			if (ComSettingsChecker.updateSipState(intent.getIntExtra("de.zalriza.android.laborapp.service.SIPSTATE", 0),
					intent.getStringExtra("de.zalriza.android.laborapp.service.SIPERROR"))) {
				updateState();
			}
			break;
		case RECONNECT:
			reconnect(null);
			break;
		// Both commands refresh the engine, and only while a session exists.
		case SIP_KEEPALIVE:
		case SIP_EXPIRED:
			if (session != null)
				handler.post(new EngineRefreshRunnable(this));
			break;
		case CALL:
			call(intent.getStringExtra("de.zalriza.android.laborapp.service.NUMBER"));
			break;
		}
		// START_STICKY makes the system recreate a killed service and call this method again with
		// a null intent.
		return START_STICKY;
	}

	/**
	 * Dials the normalized number (none without a digit). The route decision picks box or mobile
	 * network. Via the box, CLIR is the setting inverted once by "CLIR once"; otherwise the number
	 * goes to the phone's dialer.
	 */
	private void call(String number) {
		// Normalized first, so the route decision and the dialer see the same form; an empty
		// result ends the attempt.
		number = RouteNormalizer.normalize(number);
		if (TextUtils.isEmpty(number))
			return;
		if (RouteNormalizer.shouldCallViaBox(number)) {
			// With the setting on and clirOnce true, clir is false; with the setting off and
			// clirOnce true, it is true; with clirOnce false, the setting stands.
			boolean clir = ClirPreference.isEnabled(this) != clirOnce;
			// Cleared before dialing, so the inversion never carries over to a later call.
			clirOnce = false;
			Receiver.getEngine(this).call(number, clir);
		} else {
			startActivity(OutgoingCallActivity.createCallIntent(number));
		}
	}

	/**
	 * Starts a new check on the handler, with the given box (UDN) preferred if not null.
	 */
	void reconnect(String udn) {
		// Set before posting, so the check that runs later sees the preferred box.
		if (udn != null)
			ComSettingsChecker.setPreferredBox(udn);
		handler.post(new ConnectStartRunnable(this, true));
	}

	/**
	 * Called on the timer thread when no check started in time after a network change.
	 */
	void onConnectTimeout(boolean autoFallback) {
		// The handler moves the start of the check from the timer thread to the service's thread.
		handler.post(new ConnectStartRunnable(this, autoFallback));
	}

	/**
	 * Stores the current error and tells the listeners on the handler. Null only clears it.
	 */
	void postError(ComErrorMessage msg) {
		currentError = msg;
		if (msg != null)
			handler.post(new ComErrorNotifyRunnable(this, msg));
	}

	/**
	 * Brings notification and Wi-Fi lock up to date and tells the listeners. Runs on the handler.
	 */
	void updateState() {
		notificationManager.updateNotification();
		refreshWifiLock();
		// CopyOnWriteArrayList iterates a snapshot, so the list may change meanwhile; cleared
		// references are skipped here, not removed.
		for (WeakReference<ServiceListener> item : listeners) {
			// Each listener's exception is caught and printed, so one failing client does not keep
			// the others from hearing of the change.
			try {
				ServiceListener client = item.get();
				if (client != null)
					client.onStateChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Registers with the box when registration is on: a changed box reloads the engine's line.
	 * A box without telephony credentials gets this device's VoIP client first.
	 */
	void startRegistration(boolean restart) {
		if (!SipRegistration.isEnabled(this))
			return;
		BoxInfo box = ComSettingsChecker.getSelectedBox();
		// A null box, when none is selected, falls through to the engine update or refresh.
		if (box != null && !box.hasTelephony()) {
			ClientInfoLoader.start(this, new ConnectionResultHandler(this, true));
		} else if (restart || boxChanged) {
			// Cleared before posting, so one box change forces exactly one engine update.
			boxChanged = false;
			handler.post(new EngineUpdateRunnable(this));
		} else {
			handler.post(new EngineRefreshRunnable(this));
		}
	}

	void refreshWifiLock() {
		wifiLockManager.refreshWifiLock();
	}

	/**
	 * Loads the box's answering machines into the TAM cache the main screen reads.
	 */
	void onBoxConnected() {
		TamPreference.loadDefaultTam(this, new ReceiverCallbackAdapter(this));
	}

	/**
	 * Calls go over the mobile network while the box can't be reached. Unless forced the user is
	 * asked first when the setting "ask_mobile" says so.
	 */
	void startFallback(boolean force) {
		SipEngine engine = Receiver.getEngine(this);
		// Nothing happens while a fallback is active, so repeated calls neither ask again nor
		// restart it.
		if (!engine.isFallbackActive()) {
			if (!force && SettingsRouteExceptionsActivity.isAskMobileFallback(this)) {
				// A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the dialog
				// there makes the choice.
				startActivity(new Intent(this, MobileFallbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				engine.startFallback();
			}
		}
	}

	/**
	 * Ends the mobile fallback once the box is usable again.
	 */
	void checkFallback() {
		// Any other state leaves the fallback running.
		if (ComSettingsChecker.getState() == CheckResult.OK)
			Receiver.getEngine(this).cancelFallback();
	}
}
