/*
 * Runs the main screen FRITZApp with a single Provider class registered for both the call log
 * authority and "com.android.contacts", and with BoxService unbindable, so no box takes part.
 * Provider answers call log queries from its static calls list and phone lookups for one number.
 * It records the last update's values in written, which shows what the view wrote back to the log.
 * await pumps the main looper in 100 ms steps while background lookups finish, then asserts the
 * condition.
 */
package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.BoxService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's own calls on the main screen, named from the contacts, refreshed on change, opened in the details. */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsViewTest {

	/** The phone's call log and contacts. */
	public static class Provider extends ContentProvider {
		/**
		 * Robolectric creates the provider itself, so the test reaches it only through these
		 * static fields. Each row is positional and must match, in length and order, the
		 * projection the view asks for.
		 */
		static final List<Object[]> calls = new ArrayList<>();
		static ContentValues written;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so the row arrays decide what each column
			// holds.
			MatrixCursor c = new MatrixCursor(projection);
			if (Calls.CONTENT_URI.getAuthority().equals(uri.getAuthority())) {
				for (Object[] row : calls)
					c.addRow(row);
				// Registering the notification URI lets notifyChange on Calls.CONTENT_URI reach
				// this cursor's observers, which drives the refresh later in the test.
				c.setNotificationUri(getContext().getContentResolver(), Calls.CONTENT_URI);
			} else if ("030987654".equals(uri.getLastPathSegment())) { // phone lookup
				c.addRow(new Object[] {7, "Anna Berger", "anna", "030987654", Phone.TYPE_MOBILE, null, null, 0});
			}
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Only the most recent write is kept.
			written = values;
			return 1;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	}

	@Test
	public void recentCallsShowContactNamesRefreshAndOpenTheDetails() throws Exception {
		ComSettingsChecker.updateSipState(0, null); // not registered: calls take the mobile route
		long now = System.currentTimeMillis();
		// This call has no name and type 0 in the log, so the view must look up both.
		Provider.calls.add(new Object[] {1, "030987654", now - 60000, Calls.INCOMING_TYPE, null, 0, null});
		Provider.calls.add(new Object[] {2, "01701234567", now - 120000, Calls.OUTGOING_TYPE, "Carl Dorn", Phone.TYPE_WORK, null});
		Robolectric.setupContentProvider(Provider.class, Calls.CONTENT_URI.getAuthority());
		Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
		// The main screen then runs without its service.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
			new ComponentName(RuntimeEnvironment.getApplication(), BoxService.class));
		FRITZApp main = Robolectric.buildActivity(FRITZApp.class).setup().get();
		RecentCallsView view = (RecentCallsView) main.findViewById(R.id.RecentCalls);

		// the contact's name and number type come from the contacts and are written back to the call log
		await(() -> Provider.written != null && "Anna Berger".equals(text(row(view, 0), R.id.CallLogEntryName)));
		assertEquals("Anna Berger", Provider.written.getAsString("name"));
		assertEquals(Phone.TYPE_MOBILE, (int) Provider.written.getAsInteger("numbertype"));
		assertEquals("Mobile", text(row(view, 0), R.id.CallLogEntryNumberLabel));
		assertEquals(view.formatNumber(main, "030987654"), text(row(view, 0), R.id.CallLogEntryNumber));
		assertEquals("Carl Dorn", text(row(view, 1), R.id.CallLogEntryName)); // the call log's own name
		assertEquals("Work", text(row(view, 1), R.id.CallLogEntryNumberLabel));

		// a new call in the log shows up
		Provider.calls.add(0, new Object[] {3, "-2", now, Calls.MISSED_TYPE, null, 0, null});
		main.getContentResolver().notifyChange(Calls.CONTENT_URI, null);
		// A count of 3 shows the view queried again after the change notice.
		await(() -> view.getAdapter().getCount() == 3);
		assertEquals(main.getString(R.string.unknown), text(row(view, 0), R.id.CallLogEntryName)); // a hidden number

		// the details: name, type and date; tapping the number calls back over the mobile network (no SIP)
		row(view, 1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("CALL_IGNORE_PORTS", false));
		CallDetailsActivity details = Robolectric.buildActivity(CallDetailsActivity.class, intent).setup().get();
		assertEquals("Anna Berger", ((TextView) details.findViewById(R.id.CallLogEntryTitle)).getText().toString());
		assertEquals("Incoming\n" + details.call.getFormattedDate(details),
			((TextView) details.findViewById(R.id.CallLogEntryInfo)).getText().toString());
		// Tapping the first detail row, the number, starts the call.
		details.listView.performItemClick(details.listView.getChildAt(0), 0, 0);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:030987654", call.getDataString());
	}

	private static View row(RecentCallsView view, int i) {
		return view.getAdapter().getView(i, null, view);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 200 rounds, each moving the looper 100 ms ahead, 20 s in all. The 20 ms
		// real sleep lets background threads run between rounds.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
