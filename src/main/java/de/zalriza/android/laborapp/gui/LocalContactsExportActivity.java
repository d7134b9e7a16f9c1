package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;

/**
 * Activity that exports the local contacts.
 * Creates and displays the loading dialog while the export runs.
 */
public class LocalContactsExportActivity extends Activity {

    ContactsExporter exporter = null;

    private Object retainedInstance = null;

    /**
     * At most one loading dialog exists; showLoadingDialog reuses it and dismissDialog clears it.
     */
    LoadingDialog loadingDialog = null;

    /**
     * Used to avoid invoking the exporter thread on the configuration change when the upload is already finished.
     */
    private boolean loading = true;

    /**
     * Called when the activity is first created.
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook);

        ActivityThemeHelper.apply(this);
        ActivityThemeHelper.apply(this, R.string.contacts_label);

        Object instance = getLastNonConfigurationInstance();
        if (ContactsExporter.class.isInstance(instance)) {
            if (((ContactsExporter)instance).getStatus() != AsyncTask.Status.FINISHED) {
                exporter = (ContactsExporter)instance;
                ((ContactsExportTask)instance).activity = this;
                showLoadingDialog();
            }
        }

        if (savedInstanceState != null) {
            // Restores "loading" as saved in onSaveInstanceState, i.e. true only if an exporter
            // was running at the pause before.
            loading = savedInstanceState.getBoolean("loading");
        }
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loading", retainedInstance != null);
    }

    /**
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return retainedInstance;
    }

    /**
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        dismissDialog();
        exporter = null;
        // A new intent resets the state, so the next resume starts a fresh export.
        loading = true;
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (loading) {
            retainedInstance = null;
            // Cleared before the export starts, so any later resume without a new intent finishes
            // the activity.
            loading = false;
            startExport();
        } else {
            finish();
        }
   }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissDialog();
        // Kept so onRetainNonConfigurationInstance can hand the running exporter to the recreated
        // activity (this runs before onSaveInstanceState).
        retainedInstance = exporter;
        // The reference is dropped on pause; startExport only creates a task while this is null.
        exporter = null;
    }

    /**
     * Creates and shows the loading dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showCancelableMessage(this,
                                                                R.string.wait_dialog,
                                                                new ExportCancelListener(this));
        }
    }

    final void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Starts the {@link ContactsExportTask} to export the local phonebook.
     */
    private void startExport() {
        // Does nothing while an exporter is held, so the export never runs twice in parallel.
        if (exporter == null) {
            showLoadingDialog();

            // Runs with a single null argument.
            exporter = (ContactsExporter)new ContactsExportTask(this, this).execute(new Object[]{null});
        }
    }
}
