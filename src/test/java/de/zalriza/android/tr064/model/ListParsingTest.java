/*
 * Checks that CallLog and PhoneBook turn call-list and phone-book XML text into model objects, and
 * that a Call keeps its fields through a Parcel round trip. It also checks that text which is not
 * XML makes the CallLog constructor throw. The Robolectric runner provides Parcel on the plain
 * JVM.
 */
package de.zalriza.android.tr064.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import de.zalriza.android.tr064.error.Tr064RequestException;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Call list and phone book downloads parsed into the model. */
@RunWith(RobolectricTestRunner.class)
public class ListParsingTest {

    /**
     * Three entries, of which the test expects two to come out: the second entry (Type 2, no Id, a
     * Date without a time) is the one left out, since index 1 of the result is the Type 3 entry.
     */
    private static final String CALLS = "<root>"
            + "<Call><Id>3</Id><Type>1</Type><Caller>0301234</Caller><Called>SIP: 5678</Called><Name>Anna</Name>"
            + "<Numbertype>sip</Numbertype><Device>Answering machine</Device><Port>40</Port><Date>24.12.23 18:30</Date>"
            + "<Duration>1:05</Duration><Count>2</Count><Path>/download.lua?path=/data/tam/rec.0</Path></Call>"
            + "<Call><Type>2</Type><Caller>0309999</Caller><Called>5678</Called><Date>31.12.23</Date><Duration>0:00</Duration></Call>"
            + "<Call><Type>3</Type><Caller>Mobilfunk:0170111</Caller><Called>0401111</Called><Date>01.01.24 09:05</Date>"
            + "<Duration>0:10</Duration></Call>"
            + "</root>";

    @Test
    public void callListEntriesBecomeCallsAndAMalformedEntryIsLeftOut() {
        // getCalls gives a raw ArrayList, so every element is cast to Call.
        ArrayList calls = new CallLog(CALLS).getCalls();
        assertEquals(2, calls.size());

        Call in = (Call) calls.get(0);
        assertEquals(CallType.INCOMING, in.getType());
        assertEquals("0301234", in.getPartnerNumber());
        // Called reads "SIP: 5678" but the number text is expected as "5678", so the prefix before
        // the number is taken off.
        assertEquals(ConnectionType.SIP, in.getPort());
        assertEquals("5678", in.getNumberText());
        assertEquals("Anna", in.getTitle(null));
        // "1:05" is expected as 65, that is 1 * 60 + 5.
        assertEquals(65, in.getDuration());
        assertEquals(2, in.getCount());
        assertTrue(in.isTam());
        // Date "24.12.23 18:30" is read as day.month.two-digit year and hour:minute, so 2023,
        // December (Calendar's constant, not 12) and 18 o'clock.
        Calendar date = Calendar.getInstance();
        date.setTime(in.getDate());
        assertEquals(2023, date.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));
        assertEquals(18, date.get(Calendar.HOUR_OF_DAY));

        Call out = (Call) calls.get(1);
        assertEquals(CallType.OUTGOING, out.getType());
        // Type 3 is outgoing, so the partner is the Called number, not the Caller with its
        // "Mobilfunk:" prefix.
        assertEquals("0401111", out.getPartnerNumber());
        assertEquals(ConnectionType.MOBILE, out.getPort());
        // Without a Name element the title falls back to the partner number.
        assertEquals("0401111", out.getTitle(null));

        // the details screen gets the call by parcel: path, count and device must survive
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading, since writing leaves the position at the end of
        // the data.
        parcel.setDataPosition(0);
        Call copy = (Call) Call.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("/download.lua?path=/data/tam/rec.0", copy.getPath());
        assertTrue(copy.hasPath());
        assertEquals(2, copy.getCount());
        assertEquals("Answering machine", copy.getDeviceName());
        // Call's equals is expected to hold between the original and the copy read back from the
        // parcel.
        assertEquals(in, copy);
    }

    @Test
    public void phoneBookWithNamespacesGivesContactsNumbersAndEmails() {
        // The phonebook element carries a namespace prefix (x:phonebook), and its name attribute
        // gives the book's name.
        PhoneBook book = new PhoneBook("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<phonebooks xmlns:x=\"urn:example\"><x:phonebook name=\"Family\">"
                + "<contact><category>1</category><person><realName>Anna</realName></person><telephony>"
                + "<number type=\"home\" quickdial=\"7\" prio=\"1\">030 1234</number>"
                + "<number type=\"mobile\"> </number>"
                + "<number type=\"car\">0171</number></telephony>"
                + "<services><email classifier=\"business\">a@example.org</email><email classifier=\"private\"></email>"
                + "<email classifier=\"label:Club\">c@example.org</email></services></contact>"
                + "<contact><person><realName>Ben</realName></person></contact>"
                + "</x:phonebook></phonebooks>");
        assertEquals("Family", book.getName());
        assertEquals(2, book.getContacts().size());
        Contact anna = (Contact) book.getContacts().get(0);
        assertEquals("Anna", anna.getName());

        // the blank number and the empty address are left out
        assertEquals(2, anna.getNumbers().size());
        ContactNumber home = (ContactNumber) anna.getNumbers().get(0);
        assertEquals("030 1234", home.getValue());
        // getTypeName(true) maps types it does not keep to "other", as the car number shows, while
        // false gives the raw type.
        assertEquals("home", home.getTypeName(true));
        ContactNumber car = (ContactNumber) anna.getNumbers().get(1);
        assertEquals("car", car.getTypeName(false));
        assertEquals("other", car.getTypeName(true));

        assertEquals(2, anna.getEmails().size());
        ContactEmail work = (ContactEmail) anna.getEmails().get(0);
        assertEquals(EmailType.BUSINESS, work.getType());
        assertEquals("a@example.org", work.getTarget());
        ContactEmail club = (ContactEmail) anna.getEmails().get(1);
        // A classifier of "label:Club" gives EmailType.OTHER, with the text after "label:" as the
        // label.
        assertEquals(EmailType.OTHER, club.getType());
        assertEquals("Club", club.getLabel(null));
        // A contact with no telephony or services element is still listed.
        assertEquals("Ben", ((Contact) book.getContacts().get(1)).getName());
    }

    @Test(expected = Tr064RequestException.class)
    public void callListThatIsNoXmlFails() {
        // The constructor itself is expected to throw, so the object is never used.
        new CallLog("<html>Login");
    }
}
