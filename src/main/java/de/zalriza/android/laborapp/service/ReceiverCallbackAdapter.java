package de.zalriza.android.laborapp.service;

import de.zalriza.android.laborapp.gui.ResultCallback;

/**
 * Errors are ignored.
 */
class ReceiverCallbackAdapter implements ResultCallback {

	final BoxService boxService;

	ReceiverCallbackAdapter(BoxService boxService) {
		this.boxService = boxService;
	}

	@Override
	public void onError(Exception ex) {
	}

	@Override
	public void onSuccess(String action, Object result) {
		// The result must be a String, or the cast throws ClassCastException.
		this.onStringResult(action, (String) result);
	}

	/**
	 * Overwrite to get the result when onSuccess() is called with a string
	 * result.
	 * 
	 * @param action
	 * @param result
	 */
	public void onStringResult(String action, String result) {
	}
}
