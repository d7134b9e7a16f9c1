/*
 * Shows details about the connected box as a preference list that is built in code: name, firmware
 * version, optional lab string, host address, and when a box is selected with SSO enabled, SIP id,
 * number and selected TAM. If no firmware info exists, the list is hidden and an error view is
 * shown. The screen is rebuilt on each resume, and the menu opens the box web UI over http when a
 * host is known. A BoxService binding is held from onResume to onPause through OpenWebTask.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.checker.FirmwareInfo;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;

/**
 * PreferenceActivity used only for display: its screen is not persistent and is rebuilt by
 * refreshScreen; it also provides static showIntent and canShow helpers.
 */
public class OpenWebActivity extends PreferenceActivity implements IntentProvider {

    /**
     * ListView that is used to bind the preference screen.
     */
    private ListView listView;

    /**
     * Error view that is shown when the boxinfo is not available.
     */
    private View noBoxInfoView;

    /**
     * Binding to BoxService, bound in onResume and unbound in onPause.
     */
    private ServiceConnectionClient serviceClient = new OpenWebTask(this);

    /**
     * Called when the activity is first created.
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.boxinfo);

        listView = (ListView)findViewById(android.R.id.list);
        listView.setSelector(R.drawable.list_selector_background);

        noBoxInfoView = findViewById(R.id.NoBoxinfoView);

        ActivityThemeHelper.apply(this);
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        boolean ret = serviceClient.bind(getApplicationContext());

        if (!ret) {
            Log.w("OpenWebActivity", "Failed to bind to BoxService.");
        }

        // true also starts loading the default TAM for the selected box.
        refreshScreen(true);
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        serviceClient.unbind();
    }

    /**
     * Refreshes the preference screen with the current boxinfo.
     */
    final void refreshScreen(boolean loadTam) {

        // A fresh, non-persistent screen every call, so nothing from an earlier refresh remains
        // and no entry is written to preferences.
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
        preferenceScreen.setPersistent(false);

        FirmwareInfo firmware = ComSettingsChecker.getFirmwareInfo();

        // Without firmware info nothing is built; only the error view is visible.
        if (firmware == null) {
            listView.setVisibility(View.GONE);
            noBoxInfoView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noBoxInfoView.setVisibility(View.GONE);

            PreferenceCategory boxCategory = new PreferenceCategory(this);
            boxCategory.setTitle(getString(R.string.status_box));
            preferenceScreen.addPreference(boxCategory);

            Preference pref = new Preference(this);
            pref.setTitle(R.string.boxinfo_name);
            pref.setSummary(firmware.getName());
            boxCategory.addPreference(pref);

            pref = new Preference(this);
            pref.setTitle(R.string.boxinfo_version);

            // A failing version lookup shows R.string.unknown instead of ending the refresh.
            try {
                pref.setSummary(firmware.getVersion());
            } catch (Exception e) {
                e.printStackTrace();
                pref.setSummary(R.string.unknown);
            }

            boxCategory.addPreference(pref);

            String s = firmware.getLab();
            if (!TextUtils.isEmpty(s)) {
                pref = new Preference(this);
                pref.setTitle(R.string.boxinfo_lab);
                pref.setSummary(s);
                boxCategory.addPreference(pref);
            }

            s = ComSettingsChecker.getBoxHost();

            pref = new Preference(this);
            pref.setTitle(R.string.boxinfo_address);
            pref.setSummary(s);
            boxCategory.addPreference(pref);

            BoxInfo box = ComSettingsChecker.getSelectedBox();

            // The SIP section needs both a selected box and SSO; otherwise only the box section
            // appears.
            if ((box != null) && ComSettingsChecker.isSsoEnabled()) {
                PreferenceCategory sipCategory = new PreferenceCategory(this);
                sipCategory.setTitle(getString(R.string.status_sip));
                preferenceScreen.addPreference(sipCategory);

                pref = new Preference(this);
                pref.setTitle(R.string.boxinfo_sip);
                pref.setSummary(box.getTti());
                sipCategory.addPreference(pref);

                pref = new Preference(this);
                pref.setTitle(R.string.boxinfo_number);
                // The box number is inserted into the R.string.boxinfo_number_fmt format string.
                pref.setSummary(String.format(getString(R.string.boxinfo_number_fmt), box.getTel()));
                sipCategory.addPreference(pref);

                s = TamPreference.getSelectedNumber();
                if (!TextUtils.isEmpty(s)) {
                    pref = new Preference(this);
                    pref.setTitle(R.string.settings_tam);
                    pref.setSummary(s);
                    sipCategory.addPreference(pref);
                }

                if (loadTam) {
                    // s holds the currently selected TAM number here, empty or null if none, and
                    // is passed to the listener together with the box. Passing false for loadTam
                    // redraws the screen without starting another load.
                    TamPreference.loadDefaultTam(this, new KeyedValueListener(this, box, s));
                }
            }

            // The screen is bound to the custom list view from the boxinfo layout, and its root
            // adapter is set directly.
            preferenceScreen.bind(listView);
            listView.setAdapter(preferenceScreen.getRootAdapter());

            setPreferenceScreen(preferenceScreen);
        }
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.boxinfo_menu, menu);
        return true;
    }

    /**
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String host = ComSettingsChecker.getBoxHost();
        // The web UI item is usable only when a host is known.
        menu.findItem(R.id.WebUI).setEnabled(!TextUtils.isEmpty(host));
        return true;
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.WebUI:
            try {
                String url = ComSettingsChecker.getBoxHost();
                // The host is put in as an encoded authority, so a value such as "name:8080" keeps
                // its port unchanged in the http URI.
                startActivity(new Intent(Intent.ACTION_VIEW,
                                         new Uri.Builder().scheme("http").encodedAuthority(url).build()));
            } catch (Exception e) {
                // the WebUI item is disabled without a host; any failure to open it is ignored
            }
            break;

        case R.id.About:
            DialogHelper.showAbout(this);
            break;

        case R.id.Help:
            DialogHelper.showHelp(this);
            break;

        default:
            break;
        }

        return true;
    }

    /**
     * CLEAR_TOP brings an existing instance to the front instead of stacking a new one.
     */
    public static Intent showIntent(Context context) {
        return new Intent(context, OpenWebActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    /**
     * True only when a box is selected; the box info itself may still be missing.
     */
    public static Boolean canShow() {
        return ComSettingsChecker.getSelectedBox() != null;
    }
}
