/*
 * Parcelable value object for errors and hints. It carries an optional CheckResult with its
 * description and the app title, or a plain message with an icon, plus a box UDN, a login warning
 * and a flag. writeToParcel and the Parcel constructor must keep the same field order, so that a
 * message comes out of a Parcel unchanged, timestamp included.
 */
package de.zalriza.android.laborapp.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.checker.CheckResult;

import java.security.cert.X509Certificate;

/**
 * An error or hint the service hands to its listeners. A password error carries the box UDN,
 * the warning for the login dialog and whether the box logs in with the password only.
 */
public class ComErrorMessage implements Parcelable {

	public static final Parcelable.Creator<ComErrorMessage> CREATOR = new ComErrorMessageCreator();

	/**
	 * Set when the object is built; the Parcel constructor overwrites it with the sender's value,
	 * so the time of the original error is kept.
	 */
	private long timestamp = System.currentTimeMillis();
	private CheckResult result = null;
	private String udn = null;
	private String warning = null;
	private boolean anonymousLogin = false;
	private String title = null;
	private String message = null;
	private int iconId = 0;

	public ComErrorMessage(String message) {
		this.message = message;
	}

	public ComErrorMessage(String message, int iconId) {
		this.message = message;
		this.iconId = iconId;
	}

	public ComErrorMessage(Context context, CheckResult result) {
		this.result = result;
		this.title = ActivityThemeHelper.getAppTitle(context);
		this.message = result.getDescription(context);
	}

	public ComErrorMessage(Context context, CheckResult result, String udn, String warning, boolean anonymousLogin) {
		this(context, result);
		this.udn = udn;
		this.warning = warning;
		this.anonymousLogin = anonymousLogin;
	}

	/**
	 * A changed box certificate; the chain is not kept.
	 */
	public ComErrorMessage(Context context, CheckResult result, String udn, X509Certificate[] chain) {
		this(context, result);
		this.udn = udn;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: long, ordinal, udn, warning, flag, title,
	 * message, icon. Changing one side without the other shifts every later field.
	 */
	ComErrorMessage(Parcel parcel) {
		timestamp = parcel.readLong();
		int ordinal = parcel.readInt();
		// -1 marks a null result, as writeToParcel writes it.
		result = (ordinal < 0 ? null : CheckResult.values()[ordinal]);
		udn = parcel.readString();
		warning = parcel.readString();
		anonymousLogin = parcel.readInt() != 0;
		title = parcel.readString();
		message = parcel.readString();
		iconId = parcel.readInt();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(timestamp);
		parcel.writeInt(result == null ? -1 : result.ordinal());
		parcel.writeString(udn);
		parcel.writeString(warning);
		parcel.writeInt(anonymousLogin ? 1 : 0);
		parcel.writeString(title);
		parcel.writeString(message);
		parcel.writeInt(iconId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public CheckResult getResult() {
		return result;
	}

	public String getUdn() {
		return udn;
	}

	public String getWarning() {
		return warning;
	}

	public boolean isAnonymousLogin() {
		return anonymousLogin;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
