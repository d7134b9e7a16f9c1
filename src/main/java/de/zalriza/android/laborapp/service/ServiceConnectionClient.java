package de.zalriza.android.laborapp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Implements {@link ServiceConnection} and {@link ServiceListener} for general use in the APP. */
public class ServiceConnectionClient implements ServiceConnection, ServiceListener {

	/** Context used for binding the service. */
	private Context context = null;
	/** Binder to the {@link BoxService}. */
	private BoxServiceBinder binder = null;

	/**
	 * Handler when binding the {@link BoxService} succeeded.
	 * 
	 * @see ServiceConnection#onServiceConnected(ComponentName, IBinder)
	 */
	public void onBound() {
	}

	/**
	 * Handler when unbinding the {@link BoxService}.
	 * 
	 * @see ServiceConnection#onServiceDisconnected(ComponentName)
	 */
	public void onUnbound() {
	}

	@Override
	public void onStateChanged() {
	}

	@Override
	public void onException(final Exception ex) {
	}

	@Override
	public void onError(final ComErrorMessage msg) {
	}

	/**
	 * 
	 * @return BoxServiceApi, could be null!
	 */
	public BoxServiceApi getBinder() {
		// Null while not bound.
		return this.binder;
	}

	/**
	 * Bind to the {@link BoxService}.
	 * 
	 * @param context valid Context.
	 * @return True if binding succeeded.
	 * @see #unbind()
	 */
	public boolean bind(final Context context) {

		boolean ret = true;
		// Binding while already bound does nothing and returns true. The context is kept only when
		// bindService succeeded.
		if (this.binder == null) {
			ret = context.bindService(new Intent(context, BoxService.class), this, Context.BIND_AUTO_CREATE);
			if (ret)
				this.context = context;
		}
		return ret;
	}

	/**
	 * Unbound the service.
	 * 
	 * @see #bind(Context)
	 */
	public void unbind() {
		if (this.binder != null) {
			this.binder.removeListener(this);
			// unbindService does not call onServiceDisconnected, so it is called here to clear
			// state and fire onUnbound.
			this.context.unbindService(this);
			// Simulate handler
			onServiceDisconnected(null);
		}
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {

		// The cast only succeeds for the in-process BoxServiceBinder.
		this.binder = (BoxServiceBinder) service;
		this.binder.addListener(this);
		try {
			// Exceptions from onBound are printed and swallowed.
			onBound();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// The null check makes onUnbound run only once, even if the system also reports the
		// disconnect.
		if (this.binder != null) {
			this.binder = null;
			this.context = null;
			try {
				onUnbound();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
