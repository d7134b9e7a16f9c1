/*
 * Single callback through which a checker run reports its outcome.
 */
package de.zalriza.android.laborapp.checker;

/**
 * Receives the outcome of a ClientInfoLoader run; error is a text for the user or null.
 */
public interface StatusCallback {
	void onResult(ResultCode code, String error);
}
