/*
 * Plain data holder with public mutable fields and no behaviour; the number, numberType,
 * numberLabel and typeLabel fields all describe the one matched number.
 */
package de.zalriza.android.laborapp.sipua.phone;

import android.net.Uri;

/**
 * A phone contact found for a number (ContactExporter.toPhoneEntry).
 */
public class ContactInfo {

	public Uri lookupUri;
	public String name;
	public String number;
	/** Phone.TYPE_* of the number, 0 when unknown. */
	public int numberType;
	/** The custom label of the number (for Phone.TYPE_CUSTOM). */
	public String numberLabel;
	/** The number type as text. */
	public String typeLabel;
	public Uri ringtone;
	public boolean sendToVoicemail;
}
