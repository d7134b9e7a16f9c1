package de.zalriza.android.laborapp.audio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import de.zalriza.android.laborapp.sipua.phone.ContactInfo;
import de.zalriza.android.tr064.model.ContactEmail;
import de.zalriza.android.tr064.model.ContactEntry;
import de.zalriza.android.tr064.model.ContactNumber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Extracts contact information from the Android system contact database.
 */
public abstract class ContactExporter {

	/**
	 * Exports contacts as FRITZ!Box XML.
	 * @param context Context for accessing system services.
	 * @param consumer Listener for retrieving the resulting contact XML data sets.
	 */
	public void exportContacts(Context context, final ContactXmlConsumer consumer) {
		// Checked before querying, so no cursor is opened for a missing consumer.
		if(consumer == null) {
			throw new IllegalArgumentException("Argument listener must not be null.");
		}
		Cursor c  = context.getContentResolver().query(
			getContentUri(),
			getProjection(),
			getSelection(),
			null,
			getSortOrder());
		try {
			// A null cursor or an empty result exports nothing and leaves the consumer uncalled.
			if(c != null && c.moveToFirst()) {
				boolean more = true;
				do {
					// The cursor must match getProjection(), because readFullContact reads columns
					// 0 to 2 by index.
					consumer.consume(buildXml(context, readFullContact(context, c)));
					more = c.moveToNext();
				} while(more);
			}
		} catch (Exception e) {
			// Any failure, including an IOException from the consumer, ends the whole export.
			// Contacts already consumed stay sent and nothing is rethrown.
			Log.e("LocalContacts", "Failed to export contact.", e);
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
	}

	/**
	 * Opens the photo of a contact.
	 * @param context Context for accessing system services.
	 * @param lookupUri URI pointing to a specific contact.
	 * @return Stream of the contact's photo or {@code null}.
	 */
	public abstract InputStream openPhoto(Context context, Uri lookupUri);

	/**
	 * Creates a type description for a phone number.
	 * @param context Context for accessing system services.
	 * @param type Numeric type identifier.
	 * @param label Type label - used for values unknown to the device.
	 * @return Type text for the phone entry.
	 */
	public abstract CharSequence getTypeLabel(Context context, int type, CharSequence label);

	/**
	* Gets a URI to the address book suitable for e.g. searching.
    * @param number The phone number to find.
    * @return {@code URI} that can be used to perform a lookup query.
	*/
	public abstract Uri buildLookupUri(String number);

	/**
	 * Gets the content URI.
	 * @return Address book URI for entries.
	 */
	public abstract Uri getContentUri();
    
	/**
	 * Gets the database selection for contact lists.
	 * @return Defines which contacts are processed.
	 */
	public abstract String getSelection();

	/**
	 * Gets the database columns for contact lists.
     * The first column must be the <i>id</i>, the second column the <i>Display name</i>
     * and the third column the <i>Lookup key</i> of a contact.
	 * @return Column names for creating a basic contact list.
	 */
	public abstract String[] getProjection();

	/**
	 * Gets the sort order for address book entries.
	 * @return Description how to sort addressbook entries.
	 */
	public abstract String getSortOrder();
    
    
    /**
	 * Gets database columns for loading a contact's displayed meta data.
	 * @return Column names for creating a list with the displayed contact data.
	 */
	public abstract String[] getDetailProjection();
    
    /**
	 * Creates a {@code ContactInfo} from a cursor.
	 * @param context Context for accessing system services.
	 * @param cursor Cursor returned from a select, where {@link #getDetailProjection()} was used.
	 * @return {@code ContactInfo} filled with the data from {@code cursor}.
	 */
	public abstract ContactInfo toPhoneEntry(Context context, Cursor cursor);

	/**
	 * Extracts data from a system addressbook cursor into a contact data set.
	 * The cursor must contain data according to the projection provided
	 * by {@link #getProjection()}.
	 * @param context Context for accessing system services.
	 * @param cursor Cursor returned from a select, where {@link #getProjection()} was used.
	 * @return Contact data set with display name and lookup URI.
	 */
	public abstract ContactRecord readBasicContact(Context context, Cursor cursor);

	/**
	 * Loads a contact data set from a lookup URI.
	 * The {@code uri} must be a contact lookup URI.
	 * @param context Context for accessing system services.
	 * @param uri {@code URI} pointing to a specific address book contact.
	 * See {@link #buildLookupUri(String)} for creating a lookup {@code URI}
	 * @return A contact data set for the provided {@code URI}.
	 */
	public abstract ContactRecord queryContact(Context context, Uri uri);

	/**
	 * Extracts details (address book fields) for an address book entry.
	 * The cursor must contain data according to the projection provided
	 * by {@link #getProjection()}.
	 * @param context Context for accessing system services.
	 * @param cursor Cursor returned from a select, where {@link #getProjection()} was used.
	 * @return A new {@code ContactRecord} with data from {@code cursor}.
	 */
	public abstract ContactRecord readFullContact(Context context, Cursor cursor);

	/**
	 * Marks a contact as (once again) recently used.
	 * @param context Context for accessing system services.
	 * @param lookupUri {@code URI} obtained from a recent query or using {@link #buildLookupUri(String)}.
	 */
	public abstract void markAsContacted(Context context, Uri lookupUri);

	/**
	 * Helper method that converts special characters into their XML entity.
	 * @param value Any string.
	 * @return XML escaped representation of {@code value}.
	 */
	public static String escapeXml(String value) {
		// "&" must be replaced first, or the entities added by later replacements would be escaped
		// again: "<" gives "&lt;", not "&amp;lt;". A null value throws NullPointerException.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;").replace(">", "&gt;");
	}
	
	/**
	 * Provides access to the provider-specific implementation.
	 * @return Address book exporter, which uses the address book data in the current installation.
	 */
	public static ContactExporter getInstance() {
		// One shared instance is created on the first call; a constructor failure is rethrown as
		// IllegalStateException.
		if(instance == null) {
			try {
				instance = new AndroidContactExporter();
			} catch(Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

    /**
     * All calls on one instance reuse the same buffer, so they must not overlap; each call clears
     * it first.
     */
    private String buildXml(Context context, ContactRecord contact)
	{
    	if(xmlBuilder == null) {
    		xmlBuilder = new StringBuilder();
    	} else {
    		xmlBuilder.setLength(0);
    	}
    	xmlBuilder.append("<contact><category>0</category><person><realName>");
    	xmlBuilder.append(escapeXml(contact.getDisplayName()));
    	xmlBuilder.append("</realName></person><telephony>");
    	// Exact class comparison means subclasses of ContactNumber are left out of the XML.
    	for(ContactEntry entry : (ArrayList<ContactEntry>)contact.entries) {
    		if(entry.getClass().equals(ContactNumber.class)) {
    	    	xmlBuilder.append("<number type=\"");
    	    	xmlBuilder.append(escapeXml(((ContactNumber)entry).getTypeName(true)));
    	    	xmlBuilder.append("\" prio=\"0\">");
				xmlBuilder.append(escapeXml(((ContactNumber)entry).getExportValue()));
				xmlBuilder.append("</number>");
    		}
    	}
    	xmlBuilder.append("</telephony>");
    	xmlBuilder.append("<services>");
    	// A second pass over the same list puts e-mails under services after all numbers.
    	for(ContactEntry entry : (ArrayList<ContactEntry>)contact.entries) {
    		if(entry.getClass().equals(ContactEmail.class)) {
				xmlBuilder.append("<email classifier=\"");
				// Lowercased with a fixed locale so the classifier does not depend on the device
				// language.
				xmlBuilder.append(((ContactEmail)entry).getType().toString().toLowerCase(Locale.US));
				xmlBuilder.append("\">");
    			xmlBuilder.append(escapeXml(((ContactEmail)entry).getExportValue()));
    			xmlBuilder.append("</email>");
    		}
    	}
		xmlBuilder.append("</services></contact>");
		return xmlBuilder.toString();
	}
    
	private static ContactExporter instance = null;
	private StringBuilder xmlBuilder = null;
}
