/*
 * The three outcome kinds that StatusCallback.onResult reports.
 */
package de.zalriza.android.laborapp.checker;

public enum ResultCode {
	SUCCESS, MANUAL, ERROR
}
