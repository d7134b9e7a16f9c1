/*
 * Exercises the phone book screens under Robolectric against a BoxRig that serves the box's phone
 * books, and against PhoneContacts, an in-memory provider registered under the contacts authority
 * before each test. Each test builds a screen, then waits through rig.await until the asynchronous
 * load is done, shown by an adapter being set or loadTask returning to null. Only then does it
 * read the screen through the helpers names, rows and message. The @Before method clears the
 * static PhoneBookActivity.cachedContacts, so contacts loaded by one test never reach the next.
 * choose drives the book menu, and details passes the intent through a Parcel before starting the
 * details screen.
 */
package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.model.Contact;
import de.zalriza.android.tr064.model.ContactEmail;
import de.zalriza.android.tr064.model.ContactNumber;
import de.zalriza.android.tr064.model.PhoneBook;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Box phone books and the phone's contacts: list, switch, details, send and export. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookActivityTest {

	/** The phone's contacts: a ContactsContract stand-in over an in-memory database. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Holds the provider's data, filled in onCreate and read by every query.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each provider that setUp registers
			// starts from the same rows.
			db = SQLiteDatabase.create(null);
			// The data tables use data1, data2 and data3 for the value, the type code and the
			// custom label, as ContactsContract's data rows do. Contact 3 has in_visible_group 0,
			// so it is expected to stay out of the list. Zoe's second phone has type 0 with the
			// label 'Boat', which the details later show as "Call Boat 0302222".
			for (String sql : new String[] {
					"CREATE TABLE contacts (_id INTEGER, display_name TEXT, lookup TEXT, in_visible_group INTEGER)",
					"CREATE TABLE phones (contact_id INTEGER, data1 TEXT, data2 INTEGER, data3 TEXT, is_super_primary INTEGER)",
					"CREATE TABLE emails (contact_id INTEGER, data1 TEXT, data2 INTEGER, data3 TEXT, is_super_primary INTEGER)",
					"INSERT INTO contacts VALUES (1, 'Zoe Quast', 'zq', 1), (2, 'Max Ott', 'mo', 1), (3, 'Hidden', 'hd', 0)",
					"INSERT INTO phones VALUES (1, '0301111', 2, NULL, 1), (1, '0302222', 0, 'Boat', 0), (2, '0403333', 1, NULL, 0)",
					"INSERT INTO emails VALUES (1, 'zoe@example.org', 1, NULL, 0), (1, 'zq@work.example', 2, NULL, 0)"})
				db.execSQL(sql);
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			List<String> p = uri.getPathSegments(); // contacts, contacts/lookup/KEY/ID, data/phones, data/emails
			// The table is the second segment for data/phones or data/emails, and contacts
			// otherwise. A four-segment lookup URI such as contacts/lookup/zq/1 appends " AND
			// _id=1" to the caller's selection, so a lookup query must carry a selection because
			// it is concatenated as is.
			return db.query(p.get(0).equals("data") ? p.get(1) : "contacts", projection,
				p.size() == 4 ? selection + " AND _id=" + p.get(3) : selection, args, null, null, sort);
		}

		/**
		 * The tests only read, so the type and write methods return null or 0.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void phoneContacts() {
		// Each test gets a new provider, so the activity's contact queries reach the rows above.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// Without this, a contact list cached by an earlier test would be shown instead of
		// querying the provider again.
		PhoneBookActivity.cachedContacts = null;
	}

	@Test
	public void boxBooksAndThePhonesContactsListByNameAndOpenTheirDetails() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			rig.connect();
			PhoneBookActivity pb = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
			// The adapter is set only after the box's default book has been fetched in the
			// background, so reading earlier would find null.
			rig.await(() -> pb.listView.getAdapter() != null);
			assertEquals("Telefonbuch", pb.phoneBookLabel.getText().toString());
			// The rows come out sorted by name.
			assertEquals(Arrays.asList("Anna Berger", "Carl Dorn", "Emma Fink"), names(pb));

			ContactDetailsActivity anna = details(pb, 0);
			assertEquals("Anna Berger", ((TextView) anna.findViewById(R.id.Name)).getText().toString());
			assertEquals(Arrays.asList("Call Home 030987654", "Call Mobile 01609876543", "Call Work 0302223344",
				"E-mail Private anna@example.org", "E-mail Business a.berger@example.com"), rows(anna));
			ListView numbers = anna.findViewById(R.id.ContactNumbers);
			// Anna has three numbers, so position 3 is her first e-mail row, and tapping it starts
			// a mailto intent.
			numbers.performItemClick(numbers.getAdapter().getView(3, null, numbers), 3, 3); // the e-mail row
			Intent mail = shadowOf(rig.app).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			// The '@' may be percent-encoded in the URI, so it is decoded before comparing.
			assertEquals("mailto:anna@example.org", mail.getData().toString().replace("%40", "@"));
			numbers.getOnItemLongClickListener().onItemLongClick(numbers, numbers, 0, 0);
			assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length); // call, copy
			// A plain tap on row 1, the mobile number, dials through the box. The rig records the
			// call asynchronously, hence the wait.
			numbers.performItemClick(numbers, 1, 1);
			rig.await(() -> !rig.box.getAllCalls().isEmpty());
			assertEquals("01609876543", rig.box.getAllCalls().get(0).number);

			// another box book: the box's books by name plus the phone's contacts
			choose(rig, pb, 1, Arrays.asList("Telefonbuch", "Office", pb.getString(R.string.phonebook_local)));
			rig.await(() -> pb.listView.getAdapter() != null);
			assertEquals("1", PreferenceManager.getDefaultSharedPreferences(pb).getString("phonebook", null));
			// A new screen opens while Office is the stored choice. It shows that book without
			// starting another load.
			PhoneBookActivity again = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
			assertEquals(null, again.loadTask); // the loaded book is kept
			assertEquals("Office", again.phoneBookLabel.getText().toString());
			assertEquals(Arrays.asList("Gerd Hahn", "Ina Jost"), names(again));
			assertEquals(Arrays.asList("Call Work 089111222", "Call Mobile 01511112222",
				"E-mail Business g.hahn@example.com", "E-mail Club gerd@club.example"), rows(details(again, 0)));

			// the phone's own contacts (the visible ones), opened by their lookup URI
			choose(rig, again, 2, null);
			// The previous book's adapter is still set while loading, so the wait is for the
			// count. It is 2 because Hidden is left out.
			rig.await(() -> again.listView.getAdapter().getCount() == 2);
			assertEquals(Arrays.asList("Max Ott", "Zoe Quast"), names(again));
			// Position 1 is Zoe Quast. Her type-0 phone shows its label, Boat, in place of a type
			// name.
			assertEquals(Arrays.asList("Call Mobile 0301111", "Call Boat 0302222", "E-mail Private zoe@example.org",
				"E-mail Business zq@work.example"), rows(details(again, 1)));
		} finally {
			// Stopping in finally shuts the rig down even when an assertion fails.
			rig.stop();
		}
	}

	@Test
	public void noBookAndAnEmptyBookListShowTheirMessagesAndCancelCloses() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			rig.connect();
			// With the box's phone book files removed, the first load fails and a later book list
			// comes back empty.
			for (File f : new File(rig.box.dataDir, "phonebooks").listFiles())
				f.delete();
			PhoneBookActivity pb = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
			// The first load ends with the transfer error dialog, not a list.
			rig.await(() -> pb.loadTask == null);
			assertEquals(pb.getString(R.string.soap_tranfer_failed), message());
			shadowOf(pb).clickMenuItem(R.id.ChoosePhoneBook);
			rig.await(() -> pb.loadTask == null);
			assertEquals(pb.getString(R.string.phonebook_empty_list), message());
			// Cancelling the empty-list dialog, with no book ever shown, finishes the screen. idle
			// runs the posted cancel handling.
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(pb.isFinishing()); // nothing was shown
		} finally {
			rig.stop();
		}
	}

	@Test
	public void thePhonesContactsAreSentAsAPhoneBookThatParsesBack() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.2"); // no box: the screens bind the service all the same
		try {
			// The choice is stored before the screen is built, so the screen starts with it.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("phonebook", "-1").commit();
			PhoneBookActivity pb = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
			// With storage removed, sending contacts stops with the SD card error.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			shadowOf(pb).clickMenuItem(R.id.SendContacts);
			rig.await(() -> pb.loadTask == null);
			assertEquals(pb.getString(R.string.contacts_send_error_sdcard), message());

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ArrayList<Runnable> exports = new ArrayList<>();
			// Export tasks are queued in the list rather than run, so the recreate below happens
			// while the export is still pending. runTasks drains the queue, including tasks added
			// by tasks it runs.
			ShadowPausedAsyncTask.overrideExecutor(exports::add);
			Runnable runTasks = () -> { while (!exports.isEmpty()) exports.remove(0).run(); };
			ActivityController<LocalContactsExportActivity> c = Robolectric.buildActivity(LocalContactsExportActivity.class).setup();
			c.recreate(); // turned while exporting: the new screen takes the export over
			runTasks.run();
			// After recreate, c.get() is the new instance. It finishes once it has started the
			// send.
			rig.await(() -> c.get().isFinishing());
			// The started activity is a chooser whose EXTRA_INTENT holds the actual send intent.
			Intent send = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("message/rfc822", send.getType());
			Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
			// Parsing the exported file with PhoneBook proves it is a phone book that reads back
			// as UTF-8.
			PhoneBook book = new PhoneBook(new String(Files.readAllBytes(Paths.get(file.getPath())), "UTF-8"));
			List<String> contacts = new ArrayList<>();
			for (Object o : book.getContacts()) {
				Contact contact = (Contact) o;
				contacts.add(contact.getName());
				for (Object n : contact.getNumbers())
					contacts.add(((ContactNumber) n).getTypeName(true) + " " + ((ContactNumber) n).getValue());
				for (Object e : contact.getEmails())
					contacts.add(((ContactEmail) e).getType() + " " + ((ContactEmail) e).getValue());
			}
			// Expected: Hidden is left out, Max comes before Zoe, number types are lower-case
			// names and e-mail types upper-case.
			assertEquals(Arrays.asList("Max Ott", "home 0403333", "Zoe Quast", "mobile 0301111", "other 0302222",
				"PRIVATE zoe@example.org", "BUSINESS zq@work.example"), contacts);

			// With activity checking on, starting an intent that no app resolves fails, which
			// yields the e-mail client error.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the file
			LocalContactsExportActivity second = Robolectric.buildActivity(LocalContactsExportActivity.class).setup().get();
			runTasks.run();
			// exporter is null once the export has ended.
			rig.await(() -> second.exporter == null);
			assertEquals(second.getString(R.string.contacts_send_error_emailclient), message());
			// Confirming the error dialog finishes the screen after the looper runs.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(second.isFinishing());
		} finally {
			rig.stop();
		}
	}

	/** Opens the book's menu, checks the offered books (unless null) and picks one. */
	private static void choose(BoxRig rig, PhoneBookActivity pb, int which, List<String> books) throws Exception {
		shadowOf(pb).clickMenuItem(R.id.ChoosePhoneBook);
		// The menu first loads the book list in the background. The dialog is read only after that
		// load ends.
		rig.await(() -> pb.loadTask == null);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		if (books != null)
			assertEquals(books, toStrings(shadowOf(list).getItems()));
		shadowOf(list).clickOnItem(which);
	}

	private static List<String> toStrings(CharSequence[] items) {
		List<String> l = new ArrayList<>();
		for (CharSequence s : items)
			l.add(s.toString());
		return l;
	}

	private static List<String> names(PhoneBookActivity pb) {
		List<String> names = new ArrayList<>();
		ListAdapter a = pb.listView.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			names.add(((TextView) a.getView(i, null, pb.listView).findViewById(R.id.ContactName)).getText().toString());
		return names;
	}

	/** Taps the contact and opens the details screen with the intent as it travels (parcelled). */
	private static ContactDetailsActivity details(PhoneBookActivity pb, int position) {
		pb.listView.performItemClick(pb.listView.getAdapter().getView(position, null, pb.listView), position, position);
		Intent intent = shadowOf(pb).getNextStartedActivity();
		assertEquals(ContactDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// Writing and reading back through a Parcel ensures the extras survive serialisation, as
		// they must when the system starts the activity.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
	}

	/** Each row's action and target. */
	private static List<String> rows(ContactDetailsActivity d) {
		ListView l = d.findViewById(R.id.ContactNumbers);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			android.view.View v = l.getAdapter().getView(i, null, l);
			// The result has the form "Call Home 030987654", action then target.
			rows.add(((TextView) v.findViewById(R.id.Action)).getText() + " " + ((TextView) v.findViewById(R.id.Target)).getText());
		}
		return rows;
	}

	private static String message() {
		// Reads the text of the newest dialog, whichever screen showed it.
		return DialogUtils.findMessageView(ShadowAlertDialog.getLatestAlertDialog()).getText().toString();
	}
}
