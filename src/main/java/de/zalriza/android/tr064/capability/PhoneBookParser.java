/*
 * SAX handler that fills the given PhoneBook from phone book XML. startElement opens a Contact,
 * ContactNumber or ContactEmail, or sets the category and realname flags; characters appends text
 * to whichever of these is open; endElement attaches finished numbers and emails to the current
 * contact and adds the contact to the book. Number, email, category and realname elements are
 * expected inside a contact element, because their handlers use the current contact.
 */
package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.model.Contact;
import de.zalriza.android.tr064.model.ContactEmail;
import de.zalriza.android.tr064.model.ContactNumber;
import de.zalriza.android.tr064.model.PhoneBook;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The {@code PhoneBookParser} implements a VERY simple XML SAX parser for phone book XML data sets.
 */
public class PhoneBookParser extends DefaultHandler {
	private PhoneBook phoneBook;
	private boolean inCategory = false;
	private boolean inRealName = false;
	private Contact currentContact = null;
	private ContactNumber currentNumber = null;
	private ContactEmail currentEmail = null;
	/**
	 * Collects the text of the open category element, which becomes the contact ID when that
	 * element closes.
	 */
	private String categoryText = "";

	/**
	 * Creates a new {@code PhoneBookParser} parser object.
	 * 
	 * @param containingBook
	 *          The phone book for storing the parsed data.
	 */
	public PhoneBookParser(PhoneBook containingBook) {
		this.phoneBook = containingBook;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes atts) {
		// Lowercasing with Locale.US keeps tag matching independent of the device locale, so
		// "CONTACT" still matches "contact".
		final String tag = localName.toLowerCase(Locale.US);

		if (tag.equals("phonebook")) {
			phoneBook.setName(atts.getValue("name"));
		}
		else if (tag.equals("contact")) {
			currentContact = new Contact();
		}
		else if (tag.equals("category")) {
			categoryText = "";
			inCategory = true;
		}
		else if (tag.equals("realname")) {
			inRealName = true;
		}
		else if (tag.equals("number")) {
			currentNumber = new ContactNumber();
			currentNumber.setType(atts.getValue("type"));
			currentNumber.setQuickDial(atts.getValue("quickdial"));
		}
		else if (tag.equals("email")) {
			currentEmail = new ContactEmail();
			currentEmail.setClassifier(atts.getValue("classifier"));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endElement(final String uri, final String localName, final String name) {
		final String tag = localName.toLowerCase(Locale.US);

		if (tag.equals("contact")) {
			if (currentContact != null) {
				// A completely parsed contact has ended, so add it to
				// our list of contacts.
				phoneBook.addContact(currentContact);
				currentContact = null;
			}
		}
		else if (tag.equals("category")) {
			if (categoryText.length() > 0) {
				// An empty category leaves the contact ID unset, and non-numeric text makes
				// parseInt throw a NumberFormatException.
				currentContact.setContactId(Integer.parseInt(categoryText));
			}
			inCategory = false;
		}
		else if (tag.equals("realname")) {
			inRealName = false;
		}
		else if (tag.equals("number")) {
			if (currentNumber != null) {
				// A number whose text is blank after trimming, such as "  ", is dropped, and
				// currentNumber is cleared either way.
				if (currentNumber.getNumber().trim().length() > 0) {
					currentContact.addNumber(currentNumber);
				}
			}
			currentNumber = null;
		}
		else if (tag.equals("email")) {
			if (currentEmail != null) {
				if (currentEmail.getAddress().trim().length() > 0) {
					currentContact.addEmail(currentEmail);
				}
			}
			currentEmail = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length) {
		String txt = new String(ch, start, length);

		// A parser may deliver one element's text in several chunks, so each branch appends to
		// what it already has instead of replacing it.
		if (inCategory) {
			categoryText += txt;

		}
		else if (inRealName) {
			currentContact.setName(currentContact.getName() + txt);
		}
		else if (currentNumber != null) {
			currentNumber.setNumberText(currentNumber.getNumberText() + txt);
		}
		else if (currentEmail != null) {
			currentEmail.setAddress(currentEmail.getAddress() + txt);
		}
	}
}
