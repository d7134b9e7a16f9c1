/*
 * Gives bound clients direct access to the BoxService: registering listeners and every
 * BoxServiceApi call read or write the service's fields. reconnect, reregister, connect and
 * getError act only while isConnected holds. discoverBoxes, clearError and the clir-once pair work
 * without that check.
 */
package de.zalriza.android.laborapp.service;

import android.os.Binder;
import android.widget.Toast;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ClirPreference;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

import java.lang.ref.WeakReference;

public class BoxServiceBinder extends Binder implements BoxServiceApi {

	/** Reference to the {@link BoxService}-Instance. */
	final BoxService service;

	/**
	 * @param service not null
	 */
	public BoxServiceBinder(final BoxService service) {
		this.service = service;
	}

	/**
	 * Compares by identity against the referents in the service's weak-reference list, so adding
	 * the same listener twice keeps a single entry, and null is ignored. Entries whose referent
	 * was collected are not pruned here.
	 */
	public void addListener(final ServiceListener listener) {
		if (listener != null) {
			for (WeakReference<ServiceListener> item : this.service.listeners) {
				if (item.get() == listener)
					return;
			}
			this.service.listeners.add(new WeakReference<ServiceListener>(listener));
		}
	}

	/**
	 * Removes only the first entry whose referent is this listener. Returning right after the
	 * removal keeps the loop from going on over the list it just changed.
	 */
	public void removeListener(final ServiceListener listener) {
		if (listener != null) {
			for (WeakReference<ServiceListener> item : this.service.listeners) {
				if (item.get() == listener) {
					this.service.listeners.remove(item);
					return;
				}
			}
		}
	}

	/**
	 * "Connected" means only that the service holds a session; ServiceShutdownRunnable sets it
	 * back to null.
	 */
	public boolean isConnected() {
		return this.service.session != null;
	}

	@Override
	public void reconnect() {
			if (isConnected())
				this.service.reconnect(null);
	}

	@Override
	public void reregister() {
			if (isConnected()) {
				// The line is unregistered before it is registered again. The engine is looked up
				// on each call rather than kept.
				Receiver.getEngine(this.service).unregister();
				Receiver.getEngine(this.service).register();
			}
	}
	
	@Override
	public void discoverBoxes(final String[] manualHosts) {
		try {
				// Runs even without a session. An exception while starting discovery reaches
				// listeners through notifyError as onException(ex), not the caller.
				ComSettingsChecker.getCacheManager().discover(this.service.serviceCallback, manualHosts);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.service.serviceCallback.notifyError(ex);
		}
	}

	@Override
	public void connect(final String selectedBox) {
			if (isConnected())
				this.service.reconnect(selectedBox);
	}

	@Override
	public ComErrorMessage getError() {
		// Without a session the answer is null, even if an error is still stored.
		return (isConnected() ? this.service.currentError : null);
	}

	@Override
	public void clearError(final ComErrorMessage expectedError) {
			if (expectedError == null || this.service.currentError == null)
				return;
			// Clear only if the given message is not older than the current one
			if (expectedError.getTimestamp() >= this.service.currentError.getTimestamp()) {
				this.service.currentError = null;
			}
	}

	@Override
	public boolean isClirOnce() {
		return this.service.clirOnce;
	}

	@Override
	public void setClirOnce(final boolean clirOnce) {
		// The toast appears only when enabling. It shows hint_clir_off_once if ClirPreference is
		// enabled, and hint_clir_on_once otherwise.
		this.service.clirOnce = clirOnce;
		// Show hint to user
		if (this.service.clirOnce)
			Toast.makeText(this.service, ClirPreference.isEnabled(this.service) ? R.string.hint_clir_off_once : R.string.hint_clir_on_once,
				Toast.LENGTH_SHORT).show();
	}
}
