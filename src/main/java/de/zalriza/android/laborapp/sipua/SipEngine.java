/*
 * Runs the SIP line from service commands. register, refresh, update and unregister queue their
 * work on one executor thread, so registrations never overlap. Placing, answering and ending a
 * call each use a short-lived thread. agent(box) builds a SipUserAgent on demand and rebuilds it
 * whenever the host or credentials change; this engine is its listener and passes call states on
 * to Receiver. Expiry and keep-alive alarms are set after each successful registration. stop()
 * must come before the final unregister(), which then closes the agent and shuts the worker down.
 */
package de.zalriza.android.laborapp.sipua;

import android.content.Context;
import android.util.Log;

import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.SipExpiredAlarm;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's SIP line on the selected box: registration with the box's registrar (port 5060)
 * with the box's telephony credentials, kept alive while registered, and calls both ways with
 * their audio. Every method returns at once; the registration work runs in order on one worker
 * thread, each call on its own thread. The registration state goes to the service through
 * ComSettingsChecker.sendSipState (0 off, 1 failed, 2 registering, 3 registered).
 */
public class SipEngine implements SipUserAgent.Listener {

	static final int PORT = 5060;
	/** Registration lifetime asked for, in seconds. */
	static final int EXPIRES = 3600;
	/** Keep-alive interval in seconds: a refresh that finds out when the box is gone. */
	static final int KEEPALIVE = 30;

	final Context context;
	/**
	 * A single thread runs queued work in submission order, so the shutdown in unregisterNow comes
	 * after everything queued before it.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private SipUserAgent agent;
	private String config;
	/**
	 * stop() writes this on any thread and registerNow reads it on the worker, so the field is
	 * volatile.
	 */
	private volatile boolean stopped;
	private volatile boolean fallback;

	public SipEngine(Context context) {
		this.context = context;
	}

	public void register() {
		run(new Runnable() {
			@Override
			public void run() {
				registerNow();
			}
		});
	}

	/** Re-registers (expiry, network change). */
	public void refresh() {
		register();
	}

	/** Drops the current line (box or credentials changed) and registers anew. */
	public void update() {
		run(new Runnable() {
			@Override
			public void run() {
				closeAgent();
				registerNow();
			}
		});
	}

	/** Removes the registration. After stop() it also ends the engine. */
	public void unregister() {
		run(new Runnable() {
			@Override
			public void run() {
				unregisterNow();
			}
		});
	}

	/** Hangs up and stops re-registering; the transport stays for the unregister() that follows. */
	public void stop() {
		stopped = true;
		closeAllCalls();
		SipExpiredAlarm.setExpiryAlarm(context, 0);
		SipExpiredAlarm.setKeepAliveAlarm(context, 0);
	}

	public void call(final String number, final boolean clir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The box is looked up anew for each call. Without a selected box with telephony
				// the call silently does nothing and no state is reported.
				BoxInfo box = ComSettingsChecker.getSelectedBox();
				if (box == null || !box.hasTelephony())
					return;
				try {
					agent(box).call(number, clir);
				} catch (IOException e) {
					Log.w("SipEngine", "call failed", e);
				}
			}
		}).start();
	}

	/** Takes the ringing call. */
	public void answerCall() {
		// The field is read once into a local, so a concurrent closeAgent cannot null it between
		// the check and the answer.
		final SipUserAgent current = agent;
		if (current != null && current.getState() == SipUserAgent.CALL_RINGING) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						current.answer();
					} catch (IOException e) {
						Log.w("SipEngine", "answer failed", e);
					}
				}
			}).start();
		}
	}

	/** Hangs up; a ringing call is declined. */
	public void closeAllCalls() {
		final SipUserAgent current = agent;
		if (current != null && current.getState() != SipUserAgent.CALL_IDLE) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						current.hangup();
					} catch (IOException e) {
						Log.w("SipEngine", "hangup failed", e);
					}
				}
			}).start();
		}
	}

	/** Set by the service while calls go over the mobile network instead of the box. */
	public void startFallback() {
		fallback = true;
	}

	public boolean isFallbackActive() {
		return fallback;
	}

	public void cancelFallback() {
		fallback = false;
	}

	@Override
	public void onCallState(String number, int state) {
		// The number is set before the state, so Receiver already has it when the state changes.
		Receiver.callNumber = number;
		Receiver.setState(state);
		if (state == SipUserAgent.CALL_CALLING || state == SipUserAgent.CALL_RINGING)
			Receiver.showCallScreen();
	}

	@Override
	public CallAudio openAudio() throws IOException {
		return new CallAudio(context);
	}

	/** Queues the task on the worker; an ended engine ignores it. */
	private void run(Runnable task) {
		if (!worker.isShutdown())
			worker.execute(task);
	}

	private void registerNow() {
		if (stopped)
			return;
		BoxInfo box = ComSettingsChecker.getSelectedBox();
		if (box == null || !box.hasTelephony()) {
			closeAgent();
			SipExpiredAlarm.setKeepAliveAlarm(context, 0);
			ComSettingsChecker.sendSipState(context, 0, null);
			return;
		}
		// Refreshes of a working line don't report "registering", so state 3 doesn't flicker to 2
		// every keep-alive.
		if (ComSettingsChecker.getSipState() != 3)
			ComSettingsChecker.sendSipState(context, 2, null);
		try {
			// Example: a granted lifetime of 3600 gives an expiry alarm of max(3540, 1800) = 3540
			// and a keep-alive of min(30, 1800) = 30. A lifetime of 40 gives max(-20, 20) = 20 and
			// min(30, 20) = 20.
			int expires = agent(box).register(EXPIRES);
			// renew a minute ahead (half-way for short lifetimes)
			SipExpiredAlarm.setExpiryAlarm(context, Math.max(expires - 60, expires / 2));
			SipExpiredAlarm.setKeepAliveAlarm(context, Math.min(KEEPALIVE, expires / 2));
			ComSettingsChecker.sendSipState(context, 3, null);
		} catch (IOException e) {
			SipExpiredAlarm.setKeepAliveAlarm(context, 0);
			Log.w("SipEngine", "register failed", e);
			ComSettingsChecker.sendSipState(context, 1, e.getMessage());
		}
	}

	private void unregisterNow() {
		SipExpiredAlarm.setExpiryAlarm(context, 0);
		SipExpiredAlarm.setKeepAliveAlarm(context, 0);
		SipUserAgent current = agent;
		if (current != null) {
			try {
				current.register(0);
			} catch (IOException e) {
				Log.w("SipEngine", "unregister failed", e);
			}
		}
		if (stopped) {
			// the service is going away: no command that would start it again
			closeAgent();
			ComSettingsChecker.updateSipState(0, null);
			// After shutdown, run() drops every later register, update or unregister, so this
			// engine can't be restarted.
			worker.shutdown();
		} else {
			ComSettingsChecker.sendSipState(context, 0, null);
		}
	}

	/** The line for the box's current host and credentials, made anew when they changed. */
	private synchronized SipUserAgent agent(BoxInfo box) throws IOException {
		// The method is synchronized with closeAgent, so the worker and call threads never build
		// two agents at once or use one that is being replaced.
		String host = ComSettingsChecker.getBoxHost();
		// Host, number, password and display name are joined with newlines as a fingerprint. Any
		// change closes the old agent and opens a new one with a fresh socket.
		String current = host + "\n" + box.getTel() + "\n" + box.getTelPassword() + "\n" + box.getTti();
		if (agent == null || !current.equals(config)) {
			closeAgent();
			agent = new SipUserAgent(host, PORT, box.getTel(), box.getTelPassword(), box.getTti(), this);
			config = current;
		}
		return agent;
	}

	private synchronized void closeAgent() {
		if (agent != null)
			agent.close();
		agent = null;
	}
}
