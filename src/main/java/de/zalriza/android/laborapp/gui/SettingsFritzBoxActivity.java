/*
 * Shows the cached boxes from ComSettingsChecker as a preference list, ticks the preferred one,
 * and runs box discovery through the bound BoxService API. onCreate decides whether a search is
 * pending, either from the SEARCH extra or from a restored running search. onResume binds the
 * service client and tries startPendingSearch, which only starts a search once a binder is
 * present. onSearchFinished rebuilds the list and shows help when no box row was found. The
 * per-box actions (connect, clear credentials, delete) change the shared cached BoxInfoList, save
 * it, and make the service reconnect when the selected box was affected.
 */
package de.zalriza.android.laborapp.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.boxes.BoxInfoList;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.laborapp.service.ComErrorMessage;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;

/**
 * Activity to manage the selection of the current box
 * 
 */
public class SettingsFritzBoxActivity extends PreferenceActivity {

	/**
	 * list view
	 */
	private ListView listView = null;

	/**
	 * start a search on resume?
	 */
	private boolean searchOnResume = false;

	// saved with the instance state
	boolean blank = false;
	/**
	 * True from the discoverBoxes call until onSearchFinished. It keeps startSearch from starting
	 * a second search, and it is saved as "loading" so a recreated activity searches again on
	 * resume.
	 */
	boolean searching = false;
	/**
	 * When non-empty, startSearch passes this address as the only discovery filter.
	 */
	String manualAddress = "";
	String selectedUdn = null;
	/**
	 * Non-null only while the wait dialog is showing, so showWaitDialog never opens a second one.
	 */
	LoadingDialog waitDialog = null;

	private ServiceConnectionClient serviceClient =
		new SettingsFritzBoxListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// base
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		listView = (ListView)findViewById(android.R.id.list);
		listView.setSelector(R.drawable.list_selector_background);
		ActivityThemeHelper.applyTitle(this);
		ActivityThemeHelper.applyTitle(this, R.string.pref_address);

		// set the description
		TextView desc = (TextView)findViewById(R.id.Description);
		desc.setText(R.string.pref_address_desc);
		desc.setVisibility(View.VISIBLE);

		// restore instance
		if (savedInstanceState != null) {
			// The restored "loading" flag holds the searching state at save time, so a search cut
			// off by recreation is started again.
			searchOnResume = savedInstanceState.getBoolean("loading");
			blank = savedInstanceState.getBoolean("blank");
			manualAddress = savedInstanceState.getString("optional");
			selectedUdn = savedInstanceState.getString("udn");
		} else {
			// setup for search
			final Intent intent = getIntent();
			// The extra defaults to true, so a search runs unless the caller sets it to false;
			// blank is set along with it.
			if (intent.getBooleanExtra(
				"de.zalriza.android.laborapp.extra.SEARCH", true)) {
				searchOnResume = true;
				blank = true;
			}
		}

		buildAddressList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("loading", searching);
		outState.putString("optional", manualAddress);
		outState.putBoolean("blank", blank);
		outState.putString("udn", selectedUdn);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding here pairs with the bind in onResume, so the activity holds the service only
		// while it is in the foreground.
		serviceClient.unbind();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A failed bind is only logged. getBinder then stays null, and searches and box actions
		// silently do nothing.
		if (!serviceClient.bind(getApplicationContext()))
			Log.w("SettingsFritzBoxActivity", "Failed to bind to BoxService.");

		refreshItems();

		startPendingSearch();
	}

	/**
	 * Runs from onResume and again from onBound, because the binder arrives after onResume.
	 */
	final void startPendingSearch() {
		if (searchOnResume && serviceClient.getBinder() != null) {
			searchOnResume = false;
			startSearch();
		}
	}

	@Override
	protected void onDestroy() {
		// The wait dialog is dismissed before the activity is torn down, so its window does not
		// outlive the activity.
		dismissWaitDialog();
		super.onDestroy();
	}

	final boolean finishIfAutoFinish() {
		// finish if autofinish
		final Intent intent = getIntent();
		// Also tolerates a missing intent, which counts as no auto-finish.
		boolean res = intent != null && intent.getBooleanExtra(
			"de.zalriza.android.laborapp.extra.AUTOFINISH", false);
		if (res)
			finish();
		return res;
	}

	final void handleError(ComErrorMessage msg) {
		// Only password errors are handled here. The error is cleared in the service if it is
		// bound, and the login dialog opens only when the message names a box.
		if (msg.getResult() == CheckResult.FRITZBOX_PASSWORD) {
			final BoxServiceApi api = serviceClient.getBinder();
			if (api != null)
				api.clearError(msg);

			final String udn = msg.getUdn();
			if (!TextUtils.isEmpty(udn))
				DialogActivity.showLoginDialog(
					this, udn, msg.getWarning(), msg.isAnonymousLogin());
		}
	}

	/**
	 * build the hierarchy
	 */
	private void buildAddressList() {
		// create own hierarchy
		final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		final PreferenceCategory local = new PreferenceCategory(this);
		local.setTitle(getString(R.string.pref_cat_address));
		screen.addPreference(local);

		// get intent
		final Intent intent = getIntent();
		// In auto-finish mode the "others" category is never created, so only boxes with a server
		// are listed.
		boolean autoFinish = intent.getBooleanExtra("de.zalriza.android.laborapp.extra.AUTOFINISH", false);

		PreferenceCategory other = null;
		if (!autoFinish) {
			// only non autofinish
			other = new PreferenceCategory(this);
			other.setTitle(getString(R.string.pref_cat_address_others));
			screen.addPreference(other);
		}

		// iterate over the known boxes
		boolean uapsOnly = true;
		BoxInfoList boxes = ComSettingsChecker.getCachedBoxes();
		// Iteration holds the list's lock, so code that locks the same list cannot change it
		// mid-loop.
		synchronized (boxes) {
			for (BoxInfo box : boxes) {
				final AddressPreference pref = new AddressPreference(this, box);
				pref.setOnPreferenceClickListener(new FritzBoxPreferenceClickListener(this, autoFinish));
				if (box.hasServer()) {
					local.addPreference(pref);
				} else if (!autoFinish && box.isUsable()){
					other.addPreference(pref);
					uapsOnly = false;
				}
			}
		}

		if (!autoFinish && uapsOnly)
			screen.removePreference(other);

		// add the manual entry
		Preference manual = new Preference(this);
		manual.setTitle(R.string.pref_address_manual);
		manual.setSummary(R.string.pref_address_manual2);
		manual.setPersistent(false);
		manual.setOnPreferenceClickListener(new FritzBoxShowDialogClickListener(this));
		// The manual entry is added last, so it always sits at the end of the local category.
		local.addPreference(manual);

		// set
		screen.setPersistent(false);
		screen.bind(listView);
		listView.setAdapter(screen.getRootAdapter());
		setPreferenceScreen(screen);

		// update the state
		updateCheckedState();
	}

	/**
	 * enables the checked state
	 */
	private void updateCheckedState() {
		// get preferred box
		String preferred = ComSettingsChecker.getPreferredBox();
		// With no preferred box, the best cached box is ticked. If there is none, preferred is ""
		// and no row is ticked unless a row's address is itself empty.
		if (preferred.length() == 0) {
			// use the best
			BoxInfo bestBox = ComSettingsChecker.getCachedBoxes().getBestBox();
			preferred = bestBox == null ? "" : bestBox.getUdn();
		}

		// iterate
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// The check needs the exact AddressPreference class, so headers, the manual entry and
			// any subclass are skipped.
			if (item != null && item.getClass().equals(AddressPreference.class)) {
				AddressPreference pref = (AddressPreference)item;
				pref.setChecked(preferred.equals(pref.getAddress()));
			}
		}
	}

	final void connectBox(String name) {
		final BoxInfoList list = ComSettingsChecker.getCachedBoxes();
		final BoxInfo box = list.findBox(name, true);
		if (box != null) {
			// Only TR-064 boxes are connected. Any other box gets a dialog with the
			// FRITZBOX_NOTR064 description instead.
			if (box.isTr064()) {
				final BoxServiceApi api = serviceClient.getBinder();
				if (api != null) {
					// Auto-login is switched on and saved only once, not on every connect.
					if (!box.isAutoLogin()) {
						box.setAutoLogin(true);
						list.saveToPreferences(getApplicationContext());
					}
					// Marked seen, so the service's new search keeps the box and asks its address again
					// (a box found only at a typed address is otherwise pruned and never found).
					list.setBoxActive(getApplicationContext(), box);
					api.connect(name);
				}

				// finish or update
				if (!finishIfAutoFinish())
					updateCheckedState();
			} else {
				updateCheckedState();
				DialogUtils.createTextDialog(this, DialogUtils.getContextString(this), CheckResult.FRITZBOX_NOTR064.getDescription(this)).show();
			}
		}
	}

	final void clearCredentials(String name) {
		final BoxInfoList list = ComSettingsChecker.getCachedBoxes();
		final BoxInfo box = list.findBox(name, false);
		final BoxServiceApi api = serviceClient.getBinder();
		// Nothing changes unless the box exists and the service is bound.
		if (box != null && api != null) {
			box.setPassword("");
			box.setAutoLogin(false);
			list.saveToPreferences(getApplicationContext());

			// current box, then update connection
			final BoxInfo selected = ComSettingsChecker.getSelectedBox();
			// If the changed box is the selected one, connect(null) makes the service redo its
			// connection.
			if (selected != null && name.equals(selected.getUdn()))
				api.connect(null);

			// rebuild
			buildAddressList();
		}
	}

	final void deleteBox(String name) {
		final BoxInfoList list = ComSettingsChecker.getCachedBoxes();
		final BoxInfo box = list.findBox(name, false);
		final BoxServiceApi api = serviceClient.getBinder();
		if (box != null && api != null) {
			// Unlike clearCredentials, this resets the whole box entry instead of just its
			// password and auto-login.
			box.reset();
			list.saveToPreferences(getApplicationContext());

			// current box, then update connection
			final BoxInfo selected = ComSettingsChecker.getSelectedBox();
			if (selected != null && name.equals(selected.getUdn()))
				api.connect(null);

			// rebuild
			buildAddressList();
		}
	}

	final void startSearch() {
		if (!searching) {
			final BoxServiceApi api = serviceClient.getBinder();
			if (api != null) {
				showWaitDialog();
				searching = true;
				// Without a manual address the filter is null, which asks the service to search
				// without a filter.
				String[] filter = manualAddress.length() > 0 ? new String[] { manualAddress } : null;
				api.discoverBoxes(filter);
			}
		}
	}

	final void onSearchFinished(Exception ex) {
		// dismiss
		dismissWaitDialog();
		blank = false;

		if (ex != null) {
			// A failure dialog appears only while a search is marked as running, so an error
			// reported with searching already false shows nothing.
			if (searching)
				DialogUtils.createOkIconDialog(this, getString(R.string.soap_tranfer_failed), android.R.drawable.ic_dialog_alert).show();
			searching = false;
		} else {
			// update the items
			searching = false;
			buildAddressList();

			// display info
			try {
				// The category header and the manual entry are always listed, so only box rows count.
				int found = 0;
				for (int i = 0; i < listView.getAdapter().getCount(); i++)
					if (listView.getAdapter().getItem(i) instanceof AddressPreference)
						found++;
				// With zero box rows, the FINDBOX help text is shown in a dialog with its own
				// cancel listener.
				if (found == 0)
					DialogUtils.createTextDialog(this, DialogUtils.getContextString(this), ActivityThemeHelper.getHelpText(HelpTopic.FINDBOX, this)).setOnCancelListener(new FritzBoxDialogCancelListener(this)).show();
			} catch (Exception e) {
				// Errors while counting rows or building the help dialog are printed and ignored,
				// so the list stays usable.
				e.printStackTrace();
			}
		}
	}

	private void showWaitDialog() {
		if (waitDialog == null)
			waitDialog = LoadingDialog.showCancelableMessage(this, R.string.wait_dialog, new FritzBoxDialogCancelDismissListener(this));
	}

	private void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog res = null;

		switch (id) {
			// Dialog 1 is the manual address editor, pre-filled with the current manualAddress.
			case 1:
				res = DialogUtils.createEditDialog(this, getString(R.string.pref_address_manual), manualAddress, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI).setPositiveButton(android.R.string.ok, new FritzBoxManualAddressListener(this)).setNegativeButton(android.R.string.cancel, new FritzBoxDialogDismissListener(this)).create();
				break;
			case 2:
				final BoxInfo box = ComSettingsChecker.getCachedBoxes().findBox(selectedUdn, false);
				if (box != null) {
					// There are at most three actions, so three slots suffice. For example, a
					// usable server box that is not selected and has a password gets all three,
					// and counter ends at 3.
					int[] ids = new int[3];
					int counter = 0;
					BoxInfo selected = ComSettingsChecker.getSelectedBox();
					// Connect is offered only for a box with a server that is not already the
					// selected box.
					if (box.hasServer() && (selected == null || !selected.getUdn().equals(box.getUdn())))
						ids[counter++] = R.string.pref_address_action_connect;
					if (box.isUsable()) {
						if (!TextUtils.isEmpty(box.getPassword()))
							ids[counter++] = R.string.pref_address_action_delcred;
						ids[counter++] = R.string.pref_address_action_delete;
					}

					// compile
					String[] items = new String[counter];
					// Copies from the back, so items[i] stays aligned with ids[i], and the
					// listener can map the clicked position back to its action.
					while (--counter >= 0)
						items[counter] = getString(ids[counter]);

					// dialog
					res = new AlertDialog.Builder(this).setTitle(box.getDisplayName()).setCancelable(true).setInverseBackgroundForced(true).setItems(items, new FritzBoxDeviceActionListener(this, ids, box)).setOnCancelListener(new FritzBoxDialogCancelRemoveListener(this)).create();
				}
				break;
		}

		return res;
	}

	final void refreshItems() {
		// The list view is set in onCreate, so this guard only matters for calls made before that.
		if (listView != null) {
			// update summary
			final ListAdapter adapter = listView.getAdapter();
			if (adapter != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					// Each AddressPreference row refreshes its summary, then the tick is
					// recomputed.
					Object item = adapter.getItem(i);
					if (item != null && AddressPreference.class.equals(item.getClass()))
						((AddressPreference)item).updateSummary();
				}
			}

			// update checked state
			updateCheckedState();
		}
	}

	/**
	 * clears the box settings
	 */
	public static void clearBoxSettings(Context context, boolean save) {
		// Removes the stored box id and the "fritzappENC" entry. commit writes synchronously
		// before the method returns.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.remove("box_udn");
		ed.remove("fritzappENC");
		ed.commit();
	}
}
