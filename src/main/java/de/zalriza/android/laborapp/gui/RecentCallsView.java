/*
 * Shows the phone's call log as a list and keeps it current. init attaches an adapter and a query
 * handler. refresh clears the adapter cache, starts an async call-log query and restarts a
 * one-minute repeating timer task. stopUpdates and release stop the timer and the adapter worker,
 * and release also closes the adapter's cursor. formatNumber formats numbers for the rows through
 * one static buffer shared by all instances.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import de.zalriza.android.laborapp.R;

import java.util.Locale;
import java.util.Timer;

public class RecentCallsView extends ListView {
	/**
	 * Projection for the call-log query; column positions in the returned cursor follow this
	 * order.
	 */
	static final String[] callLogColumns = {
			CallLog.Calls._ID,
			CallLog.Calls.NUMBER,
			CallLog.Calls.DATE,
			CallLog.Calls.TYPE,
			CallLog.Calls.CACHED_NAME,
			CallLog.Calls.CACHED_NUMBER_TYPE,
			CallLog.Calls.CACHED_NUMBER_LABEL
	};
	
	/**
	 * Reused by every formatNumber call of every instance and cleared first each time; the
	 * returned String is taken before the next call overwrites it.
	 */
	private static final SpannableStringBuilder numberBuffer = new SpannableStringBuilder();
	// -1: format type for the current locale not determined yet
	private static int formatType = -1;
	
	RecentCallsAdapter adapter;
	private RecentCallsQueryHandler queryHandler;
	
	public RecentCallsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecentCallsView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Any context whose class is Activity or a subclass passes; anything else fails
		// construction.
		if (!Activity.class.isAssignableFrom(context.getClass()))
			throw new IllegalArgumentException("Context has to be an activity");
		
		adapter = new RecentCallsAdapter(this, context);
		setAdapter(adapter);
		queryHandler = new RecentCallsQueryHandler(this);
		// Resetting the static value makes the next formatNumber read the current default locale
		// again.
		formatType = -1;
	}
	
	public void refresh() {
		if (adapter != null)
			adapter.clearCache();
		
		queryCallLog();
		
		adapter.preDrawListener = null;
		startRefreshTimer();
	}
	
	public void stopUpdates() {
		stopRefreshTimer();
		adapter.stopWorker();
	}
	
	protected void release() {
		stopRefreshTimer();
		adapter.stopWorker();
		
		Cursor cursor = adapter.getCursor();
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}
	
	private Timer refreshTimer = null;
	private void startRefreshTimer() {
		// Cancelling first keeps at most one timer per view when refresh is called repeatedly.
		stopRefreshTimer();
		refreshTimer = new Timer();
		// First run after 60000 ms, then every 60000 ms until stopRefreshTimer cancels it.
		refreshTimer.schedule(new RecentCallsRefreshTask(this), 60000, 60000);
	}
	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}
	
	final String formatNumber(Context context, String number) {
		// Null and empty numbers both show the localized unknown text instead of being formatted.
		if (TextUtils.isEmpty(number))
			return context.getString(R.string.unknown);
		
		if (formatType == -1) {
			formatType = PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault());
		}
		
		numberBuffer.clear();
		numberBuffer.append(number);
		PhoneNumberUtils.formatNumber(numberBuffer, formatType);
		return numberBuffer.toString();
	}
	
	final void queryCallLog() {
		adapter.setForceNonEmpty(true);
		
		// Cancelling token 53 before restarting drops a still-pending query, so only the latest
		// result reaches the handler.
		queryHandler.cancelOperation(53);
		queryHandler.startQuery(53, null,
				CallLog.Calls.CONTENT_URI,
				callLogColumns,
				null,
				null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
	}
}
