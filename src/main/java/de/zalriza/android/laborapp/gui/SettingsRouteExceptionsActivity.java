/*
 * Edits the list of route exception numbers held by RouteExceptionList, together with the
 * "ask_mobile" fallback checkbox and, where supported, an always-mobile toggle. The list is opened
 * in onCreate and released in onPause, and onResume rebuilds the whole screen from it. Each
 * rebuild removes the update notifier and registers a new one. Added and edited numbers go through
 * RouteNormalizer.normalize, and anything that normalizes to empty is rejected. Dialog 1 adds an
 * entry, dialog 2 edits editItem, and R.id.Clear asks before removing all entries.
 */
package de.zalriza.android.laborapp.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.audio.RouteExceptionList;
import de.zalriza.android.laborapp.audio.RouteNormalizer;

import java.util.Arrays;

public class SettingsRouteExceptionsActivity extends PreferenceActivity {

    /**
     * Created once in onCreate and released in every onPause; each onResume rebuilds the screen
     * from this same object.
     */
    RouteExceptionList exceptions = null;

    private ListView listView = null;

    /**
     * current selection for edit
     */
    String editItem = null;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // get list for custom styles
        listView = (ListView) findViewById(android.R.id.list);
        listView.setSelector(R.drawable.list_selector_background);

		ActivityThemeHelper.applyTitle(this);
		ActivityThemeHelper.applyTitle(this, R.string.settings_routeexceptions);

		exceptions = new RouteExceptionList(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (exceptions != null)
            exceptions.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rebuildScreen();
    }

    /**
     * rebuilds the entire screen
     */
    final void rebuildScreen() {
        // The notifier is removed for the rebuild and added again at its end, so it is registered
        // only once the new screen is fully set.
        exceptions.setUpdateListener(null);

        // create own hierarchy
        final PreferenceScreen root = getPreferenceManager()
                .createPreferenceScreen(this);

        // fallback
        CheckBoxPreference fallback = new CheckBoxPreference(this);
        fallback.setKey("ask_mobile");
        // This default of true matches the fallback in isAskMobileFallback.
        fallback.setDefaultValue(true);
        fallback.setTitle(R.string.settings_ask_mobile_fallback);
        fallback.setSummary(R.string.settings_ask_mobile_fallback2);
        root.addPreference(fallback);

        // create a category
        PreferenceCategory cat = new PreferenceCategory(this);
        cat.setTitle(R.string.settings_cat_routeexceptions);
        root.addPreference(cat);

        // always mobile route
        if (exceptions.supportsMobileRoute()) {
            CheckBoxPreference mob = new CheckBoxPreference(this);
            // The toggle is not persistent: its state lives in the exception list and is read
            // again from isMobileRouteEnabled on each rebuild.
            mob.setPersistent(false);
            mob.setTitle(R.string.settings_callroute_mobile);
            mob.setSummary(R.string.settings_callroute_mobile2);
            mob.setChecked(exceptions.isMobileRouteEnabled());
            mob.setOnPreferenceChangeListener(new RouteExceptionsToggleListener(this));
            cat.addPreference(mob);
        }

        // iterate over the items
        String[] items = new String[0];
        items = exceptions.toArray(items);
        // The sort affects only the display. editException looks entries up by value with indexOf,
        // so the stored order does not matter here.
        Arrays.sort(items, String.CASE_INSENSITIVE_ORDER);

        // iterate
        for (String item : items) {
            final RouteExceptionPreference pref = new RouteExceptionPreference(this, this, item);
            cat.addPreference(pref);
        }

        // add the manual entry
        Preference manual = new Preference(this);
        manual.setTitle(getString(R.string.settings_addrouteexception));
        manual.setPersistent(false);
        manual.setOnPreferenceClickListener(new RouteExceptionsPreferenceClickListener(this));
        cat.addPreference(manual);

        // set
        root.setPersistent(false);
        root.bind(listView);
        listView.setAdapter(root.getRootAdapter());
        setPreferenceScreen(root);

        // set listener for updates
        exceptions.setUpdateListener(new RouteExceptionsUpdateNotifier(this));
    } // rebuildScreen

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.routeexceptions_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.Clear);
        // Clear all is disabled when the list is empty.
        item.setEnabled(exceptions.size() > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case R.id.Clear:
                // The menu item id doubles as the dialog id. Resource ids are large values, so it
                // cannot clash with the dialog ids 1 and 2.
                showDialog(R.id.Clear);
                res = true;
                break;
        }
        return res;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog res = null;

        final String hint = getString(R.string.settings_editrouteexception_hint);
        switch (id) {
            case 1:
                // The add dialog starts empty with a phone keypad, and its cancel listener is
                // given this dialog's id.
                res = DialogUtils.createEditDialogWithInfo(this, getString(
                        R.string.settings_addrouteexception), "",
                        InputType.TYPE_CLASS_PHONE, 0, hint).setPositiveButton(
                        android.R.string.ok, new RouteExceptionsAddListener(this)).setNegativeButton(
                        android.R.string.cancel, new RouteExceptionsDismissListener(this)).setOnCancelListener(
                        new RouteExceptionsDialogCancelListener(this, 1)).create();
                break;
            case 2:
                // Android calls onCreateDialog once per id and reuses the dialog, so editItem
                // fills the text field only when this dialog is first built.
                res = DialogUtils.createEditDialogWithInfo(this, getString(R.string.settings_editrouteexception),
                        editItem, InputType.TYPE_CLASS_PHONE, 0, hint).setPositiveButton(
                        android.R.string.ok, new RouteExceptionsEditListener(this)).setNegativeButton(
                        android.R.string.cancel, new RouteExceptionsCancelListener(this)).setNeutralButton(
                        R.string.settings_removerouteexception, new RouteExceptionsClearConfirmListener(this)).setOnCancelListener(
                        new RouteExceptionsDialogCancelListener(this, 2)).create();
                break;
            case R.id.Clear:
                res = DialogUtils.createIconTextDialog(
                        this,
                        getString(R.string.settings_routeexceptions),
                        getString(R.string.ask_removeall),
                        R.drawable.ic_dialog_menu_generic).setPositiveButton(
                        android.R.string.yes,
                        new RouteExceptionsClearListener(this)).setNegativeButton(
                        android.R.string.no,
                        new RouteExceptionsClearCancelListener(this)).setOnCancelListener(
                        new RouteExceptionsDialogCancelListener(this, R.id.Clear)).create();
                break;
        }

        return res;
    } // onCreateDialog

    final void addException(String nick) {
        // check to normalize
        String normalized = RouteNormalizer.normalize(nick);
        if (!TextUtils.isEmpty(normalized)) {
            if (!exceptions.contains(normalized)) {
                exceptions.addEntry(normalized);
            }
        }
    }

    final void editException(String nick) {
        String current = editItem;
        // editItem is cleared before use, so each edit applies only once even if this method is
        // called again.
        editItem = null;

        // check for change
        final int index = TextUtils.isEmpty(current) ? -1 : exceptions.indexOf(current);
        if (index >= 0) {
            // Confirming an empty text removes the entry. A non-empty text that normalizes to
            // empty leaves the entry as it was, and the new value is not checked against the other
            // entries.
            if (TextUtils.isEmpty(nick)) {
                exceptions.removeEntry(index);
            } else {
                // check to normalize
                String replace = RouteNormalizer.normalize(nick);
                if (!TextUtils.isEmpty(replace))
                    exceptions.replaceEntry(index, replace);
            }
        }
    }

    /**
     * The stored list is cleared only when reset is true; otherwise the call does nothing.
     */
    public static void resetExceptions(Context context, boolean reset) {
        if (reset)
            RouteExceptionList.clearStored(context);
    }

    public static boolean isAskMobileFallback(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("ask_mobile", true);
	}

    public static void setAskMobileFallback(Context context, boolean ask) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ask_mobile", ask);
        // commit writes synchronously, so isAskMobileFallback sees the new value as soon as this
        // returns.
        editor.commit();
    }
}
