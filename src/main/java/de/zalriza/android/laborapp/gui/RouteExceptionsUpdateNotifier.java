/*
 * Task that, when executed, posts a RouteExceptionsUpdateRunnable to its Handler, so the
 * activity's screen is rebuilt on the handler's thread whatever thread calls execute.
 */
package de.zalriza.android.laborapp.gui;

import android.os.Handler;

import de.zalriza.android.laborapp.audio.Task;

/**
 * Diese Klasse dient dem Empfang von Aktualisierungsinformationen hinsichtlich der
 * Ausnahmeliste.
 */
class RouteExceptionsUpdateNotifier implements Task {

	final SettingsRouteExceptionsActivity activity;
	private Handler handler;

	RouteExceptionsUpdateNotifier(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
		// A Handler built without arguments binds to the looper of the constructing thread, so
		// this object must be created on a thread that has one, normally the UI thread.
		handler = new Handler();
	}

	@Override
	public void execute() {
		handler.post(new RouteExceptionsUpdateRunnable(this));
	}

}
