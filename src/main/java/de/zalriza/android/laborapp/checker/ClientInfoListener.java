/*
 * Generic over the result type T; the single method carries either the result or the exception.
 */
package de.zalriza.android.laborapp.checker;

/**
 * Receives the result of a background BoxApi request, or the exception that ended it.
 */
public interface ClientInfoListener<T> {
	void onResult(T result, Exception ex);
}
