/*
 * Shows the box's call list in three tabs, incoming, missed and outgoing, each backed by a
 * CallLogSection with its own ListView. onResume binds the service, starts a one-minute timer and,
 * while nothing is shown yet, starts a CallLogLoadTask. The task reports back through
 * onCallLogLoaded or onCallLogFailed, which ignore any task that is no longer the current
 * loadTask. onPause stops the timer, forgets the task and unbinds, so a load cut short by a pause
 * runs again on the next resume.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.checker.BoxApi;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;
import de.zalriza.android.tr064.model.Call;
import de.zalriza.android.tr064.model.CallLog;
import de.zalriza.android.tr064.model.CallType;

import java.util.Timer;

/**
 * The box's call list, one tab per call type.
 */
public class CallLogActivity extends Activity implements IntentProvider, TabHost.TabContentFactory {

	BoxApi connection = new BoxApi();
	ServiceConnectionClient serviceConnection = new ServiceConnectionClient();
	Handler handler = new Handler();

	CallLogSection[] sections;
	/**
	 * The running load, or null when none runs; it is also the token that incoming results are
	 * checked against.
	 */
	CallLogLoadTask loadTask = null;
	/** Passed to BoxApi.getCallLog as the maximum entry count; 0 loads the whole list. */
	int maxEntries = 0;
	LoadingDialog waitDialog = null;
	/** Set while nothing is shown yet, so cancelling the wait dialog closes the screen. */
	boolean finishOnCancel = true;

	private Timer pollTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog);
		ActivityThemeHelper.applyTitle(this);

		// Each section's index must equal its array position, because createTabContent parses the
		// tab tag and indexes this array with it.
		sections = new CallLogSection[] {
				new CallLogSection(this, CallType.INCOMING, 0),
				new CallLogSection(this, CallType.MISSED, 1),
				new CallLogSection(this, CallType.OUTGOING, 2) };

		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
		for (CallLogSection section : sections) {
			section.listView = new ListView(this);
			section.listView.setSelector(R.drawable.list_selector_background);
			section.listView.setOnItemClickListener(new CallLogItemClickListener(this));
			section.listView.setOnKeyListener(new CallLogKeyListener(this, section));
			tabHost.addTab(tabHost.newTabSpec(Integer.toString(section.index))
					.setIndicator(section.type.getLabel(this), section.type.getIcon(this))
					.setContent(this));
		}
	}

	/**
	 * The tab tag is the section index.
	 */
	public View createTabContent(String tag) {
		// Example: tag "1" returns the list of the MISSED section.
		return sections[Integer.parseInt(tag)].listView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		serviceConnection.bind(getApplicationContext());

		// Rebinding the rows every minute keeps the relative call times current.
		pollTimer = new Timer();
		pollTimer.schedule(new CallLogPollTask(this), DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);

		// After the first successful load finishOnCancel is false, so later resumes keep the shown
		// list instead of reloading it.
		if (finishOnCancel) {
			startLoad();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume creates a new one
		// each time.
		pollTimer.cancel();
		// A result arriving after the pause fails the source check; onResume loads again.
		loadTask = null;
		dismissWaitDialog();
		serviceConnection.unbind();
	}

	private void startLoad() {
		// Only one load runs at a time, and the wait dialog is reused if it is still up.
		if (loadTask == null) {
			if (waitDialog == null) {
				waitDialog = LoadingDialog.showCancelableMessage(this, R.string.wait_dialog, new CallLogCancelListener(this));
			}
			loadTask = (CallLogLoadTask)new CallLogLoadTask(this).execute(maxEntries);
		}
	}

	private void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * Fills each tab with the calls of its type, or merges the new list into the shown one.
	 */
	final void onCallLogLoaded(CallLogLoadTask source, CallLog callLog) {
		if (source != loadTask) {
			return;
		}
		loadTask = null;
		dismissWaitDialog();
		finishOnCancel = false;

		for (CallLogSection section : sections) {
			ListAdapter adapter = section.listView.getAdapter();
			// A null adapter means this is the tab's first load. Later loads refresh the existing
			// adapter in place, so the list view keeps its adapter.
			if (adapter == null) {
				section.listView.setAdapter(new CallLogAdapter(this, callLog, section.type));
			} else {
				((CallLogAdapter)adapter).refreshCalls(callLog, section.type);
			}
		}
	}

	final void onCallLogFailed(CallLogLoadTask source, String message) {
		if (source != loadTask) {
			return;
		}
		loadTask = null;
		dismissWaitDialog();
		// finishOnCancel is left unchanged, so if nothing was shown yet, the next resume tries the
		// load again.
		DialogUtils.createOkIconDialog(this, message, android.R.drawable.ic_dialog_alert).show();
	}

	final void onCallItemClick(ListView list, View view, int position, long id) {
		Call call = (Call)list.getItemAtPosition(position);
		if (call != null) {
			startActivity(new Intent(this, CallDetailsActivity.class).putExtra("CALL_DATA", call));
		}
	}

	public static Intent showIntent(Context context) {
		// CLEAR_TOP brings an existing instance to the front and finishes the activities above it,
		// instead of stacking a second call list.
		return new Intent(context, CallLogActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public static Boolean canShow() {
		// The call list comes from the box, so a box must be selected.
		return ComSettingsChecker.getSelectedBox() != null;
	}
}
