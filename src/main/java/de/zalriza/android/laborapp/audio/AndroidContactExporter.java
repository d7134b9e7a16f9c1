/*
 * Reads contacts from the platform ContactsContract provider for the abstract ContactExporter.
 * List queries use the Contacts URI with BASIC_PROJECTION, visible contacts only and locale name
 * order, and readFullContact then runs one phone query and one e-mail query per contact.
 * PhoneLookup cursors built with DETAIL_PROJECTION become ContactInfo objects in toPhoneEntry,
 * whose column indexes follow that array. Lookup URIs built here are what queryContact,
 * markAsContacted and openPhoto take.
 */
package de.zalriza.android.laborapp.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import de.zalriza.android.laborapp.sipua.phone.ContactInfo;
import de.zalriza.android.tr064.model.ContactEmail;
import de.zalriza.android.tr064.model.ContactNumber;
import de.zalriza.android.tr064.model.EmailType;
import de.zalriza.android.tr064.model.PhoneType;

import java.io.InputStream;

/**
 * Contact import/export using Android ContactsContract.
 */
public class AndroidContactExporter extends ContactExporter {	
	/**
	 * Protected; within this package ContactExporter.getInstance creates one instance and caches
	 * it.
	 */
	protected AndroidContactExporter() {
	}

	/**
	 * Shared by exportContacts, queryContact and markAsContacted, so a contact outside visible
	 * groups is not exported, loaded or marked.
	 */
	@Override
	public String getSelection() {
		// only contacts marked as visible
		return ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
	}

	@Override
	public Uri getContentUri() {
		return ContactsContract.Contacts.CONTENT_URI;
	}

	@Override
	public String[] getProjection() {
		return BASIC_PROJECTION;
	}
    
    
	@Override
	public String[] getDetailProjection() {
		return DETAIL_PROJECTION;
	}

    
	@Override
	public String getSortOrder() {
		// COLLATE LOCALIZED sorts by the device locale's rules rather than raw character codes, so
		// exported names come in alphabetical order for the user's language.
		return ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	}

	@Override
	public ContactRecord readBasicContact(Context context, Cursor cursor) {
		ContactRecord contact = new ContactRecord(this);
		contact.setDisplayName(cursor.getString(1));
		// getLookupUri combines the row id with the lookup key, so the provider can still find the
		// contact by key after its id changes, for example after contacts are merged.
		contact.lookupUri = ContactsContract.Contacts.getLookupUri(
			cursor.getLong(0),
			cursor.getString(2));
		return contact;
	}

	@Override
	public ContactRecord queryContact(Context context, Uri uri) {
		// Uses the list projection so that readFullContact finds the id, name and lookup key at
		// the columns it reads.
		Cursor c = context.getContentResolver().query(
			uri,
			getProjection(),
			getSelection(),
			null,
			null);
		try
		{
			// A null cursor or an empty result means no visible contact matches; the exception
			// reaches the caller and the finally block still closes the cursor.
			if(c == null || !c.moveToFirst()) {
				throw new IllegalArgumentException("No contact with this URI found.");
			}
			// readFullContact runs its own queries while this cursor is still open, and the cursor
			// is closed only after the record is built.
			return readFullContact(context, c);
		}
		finally
		{
			if(c != null) {
				c.close();
				c = null;
			}
		}
	}

	@Override
	public ContactRecord readFullContact(Context context, Cursor cursor) {
		ContactRecord contact = new ContactRecord(this);
		long contactId = cursor.getLong(0);
		contact.lookupUri = ContactsContract.Contacts.getLookupUri(
			contactId,
			cursor.getString(2));
		contact.setDisplayName(cursor.getString(1));

		// any phone number?
		ContentResolver resolver = context.getContentResolver();
		// Sorting by IS_SUPER_PRIMARY descending puts the default number first: with three numbers
		// where the second is the default, entries receives that one before the other two.
		Cursor phones = resolver.query(
			Phone.CONTENT_URI,
			// 1. number 2. type 3. label
			new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL },
			Phone.CONTACT_ID + "=" + contactId,
			null,
			Phone.IS_SUPER_PRIMARY + " DESC");
		if(phones != null) {
			try {
				// first to last
				boolean more = phones.moveToFirst();
				while(more) {
					ContactNumber contactNumber = new ContactNumber();
					contactNumber.setValue(phones.getString(0));
					// Rows with an empty number are skipped, and the loop still moves on past
					// them.
					if(!TextUtils.isEmpty(contactNumber.getValue())) {
						// 1. HOME, 2. MOBILE, 3. WORK and maybe 7. OTHER or
						// 4. FAX_WORK, 5. FAX_HOME, 6. PAGER, 8. CALLBACK or
						// 9. CAR, 10. COMPANY_MAIN, 11. ISDN, 12. MAIN or
						// 13. TELEX, 14. TTY_TDD, 15. WORK_MOBILE, 16. WORK_PAGER or
						// 17. ASSISTANT, 18. MMS
						int type = phones.getInt(1);
						switch(type)
						{
						case Phone.TYPE_HOME:
							contactNumber.setType(PhoneType.HOME);
							break;
						case Phone.TYPE_MOBILE:
							contactNumber.setType(PhoneType.MOBILE);
							break;
						case Phone.TYPE_WORK:
							contactNumber.setType(PhoneType.WORK);
							break;
						case Phone.TYPE_FAX_WORK:
							contactNumber.setType(PhoneType.FAX_WORK);
							break;
						case Phone.TYPE_FAX_HOME:
							contactNumber.setType(PhoneType.FAX_HOME);
							break;
						case Phone.TYPE_PAGER:
							contactNumber.setType(PhoneType.PAGER);
							break;
						default:
							// Any other platform type is stored as its localized label text; for a
							// custom type getTypeLabel returns the user's label from column 2.
							contactNumber.setType(Phone.getTypeLabel(
								context.getResources(),
								type,
								phones.getString(2)).toString());
						}

						contact.entries.add(contactNumber);
					}
					more = phones.moveToNext();
				}
			} finally {
				phones.close();
			}
		}
		

		// any e-mail address?
		Cursor emails = resolver.query(
			ContactsContract.CommonDataKinds.Email.CONTENT_URI,
			// 1. E-Mail-Address 2. home,work,other 3. label
			new String[] { ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.LABEL },
			ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId,
			null,
			ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY + " DESC");
		if(emails != null) {
			try {
				// first to last
				boolean more = emails.moveToFirst();
				while (more) {
					ContactEmail contactEmail = new ContactEmail();
					contactEmail.setValue(emails.getString(0));
					if(!TextUtils.isEmpty(contactEmail.getValue())) {
						// 1. HOME, 2. WORK or 3.OTHER
						int type = emails.getInt(1);
						switch(type)
						{
						case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
							contactEmail.setType(EmailType.PRIVATE);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
							contactEmail.setType(EmailType.BUSINESS);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
							contactEmail.setType(EmailType.OTHER);
							break;
						default:
							// Types other than home, work and other, custom ones included, keep
							// their label text instead of an EmailType.
							contactEmail.setType(ContactsContract.CommonDataKinds.Email.getTypeLabel(
								context.getResources(),
								type,
								emails.getString(2)).toString());
						}
						contact.entries.add(contactEmail);
					}
					more = emails.moveToNext();
				}
			} finally {
				emails.close();
			}
		}
		// Phone entries come before e-mail entries, each in the order of its query.
		return contact;
	}

	@Override
	public void markAsContacted(Context context, Uri lookupUri) {
		ContentResolver resolver = context.getContentResolver();
		// Resolves the lookup URI to the current row id, which markAsContacted needs; because of
		// the visibility selection, a hidden or unknown contact gives no row and nothing is
		// marked.
		Cursor one = resolver.query(
			lookupUri,
			// we need only the ID field for marking actions
			new String[] { ContactsContract.Contacts._ID },
			getSelection(),
			null,
			null);
		if(one != null) {
			try {
				if(one.moveToFirst()) {
					ContactsContract.Contacts.markAsContacted(
						resolver,
						one.getLong(0));
				}
			} finally {
				one.close();
			}
		}
	}

	@Override
	public InputStream openPhoto(Context context, Uri lookupUri) {
		return ContactsContract.Contacts.openContactPhotoInputStream(
			context.getContentResolver(),
			lookupUri);
	}

	@Override
	public CharSequence getTypeLabel(Context context, int type, CharSequence label) {
		return Phone.getTypeLabel(
			context.getResources(),
			type,
			label);
	}

	@Override
	public Uri buildLookupUri(String number) {
		// Uri.encode turns the number into a single path segment, so +4930 becomes %2B4930;
		// queries on the resulting filter URI return rows that fit DETAIL_PROJECTION and
		// toPhoneEntry.
		return Uri.withAppendedPath(
			PhoneLookup.CONTENT_FILTER_URI,
			Uri.encode(number));
	}
    
        
    /**
     * Reads columns by position in DETAIL_PROJECTION order: 0 id, 1 name, 2 lookup key, 3 number,
     * 4 type, 5 label, 6 ringtone, 7 voicemail flag.
     */
    @Override
    public ContactInfo toPhoneEntry(Context context, Cursor cursor)
    {
        // collect all fields in the standard layout
        ContactInfo entry = new ContactInfo();
        entry.lookupUri = ContactsContract.Contacts.getLookupUri(
                cursor.getLong(0),
                cursor.getString(2));
        entry.name = cursor.getString(1);
        entry.number = cursor.getString(3);
        // Type and label are read only for a non-empty number.
        if(entry.number != null && entry.number.length() > 0)
        {
            int numberType = cursor.getInt(4);
            // Type 0 leaves numberType, numberLabel and typeLabel at their ContactInfo defaults.
            if(numberType != 0)
            {
                entry.numberType = numberType;
                entry.numberLabel = cursor.getString(5);
                entry.typeLabel = Phone.getTypeLabel(
                    context.getResources(),
                    numberType,
                    entry.numberLabel).toString();
            }
        }

        // contact ringtone
        String ring = cursor.getString(6);
        // A null or empty ringtone string gives null rather than an empty URI.
        entry.ringtone = (ring != null && ring.length() != 0) ? Uri.parse(ring) : null;

        // contact send-to-voicemail flag
        entry.sendToVoicemail = 1 == cursor.getInt(7);

        return entry;
    }
    
    /**
     * Its order fixes the indexes 0 id, 1 name and 2 lookup key that readBasicContact and
     * readFullContact read.
     */
    private static final String[] BASIC_PROJECTION = new String[] {
	    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.IN_VISIBLE_GROUP };
    
    private static final String[] DETAIL_PROJECTION = new String[] {
	    PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY, PhoneLookup.NUMBER,
        PhoneLookup.TYPE, PhoneLookup.LABEL, PhoneLookup.CUSTOM_RINGTONE, PhoneLookup.SEND_TO_VOICEMAIL};
}
