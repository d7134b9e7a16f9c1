package de.zalriza.android.laborapp.audio;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Container for contact data.
 */
public class ContactRecord {
	/**
	 * Creates a new instance.
	 * The display name is set empty and the contact entries list is created non-{@code null}.
	 * @param exporter Source of address book entries.
	 */
	public ContactRecord(ContactExporter exporter) {
		this.exporter = exporter;
		this.lookupUri = null;
		this.displayName = "";
		// Never null after construction; readFullContact appends ContactNumber and ContactEmail
		// objects that buildXml casts back by exact class.
		this.entries = new ArrayList();
	}

	/**
	 * Returns caller id.
	 * @return Identifier for displaying the contact instead of the number.
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Set caller ID string or {@code null}, which sets an empty string.
	 * @param displayName Identifier for displaying the contact instead of the number.
	 */
	public void setDisplayName(String displayName) {
		// Keeps displayName non-null so buildXml can escape it without a null check.
		this.displayName = displayName != null ? displayName : "";
	}
	
	/**
	 * Source of address book entries.
	 */
	final ContactExporter exporter;

	/**
	 * The lookup URI for inspecting or modifying this instance.
	 * Might be {@code null}.
	 */
	public Uri lookupUri;

	/**
	 * Caller id string.
	 * The {@code setter} should be used for changing it, as it intercepts {@code null} values.
	 */
	private String displayName;

	/**
	 * Numbers and e-mail addresses for this contact.
	 */
	public ArrayList entries;
}
