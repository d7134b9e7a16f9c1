/*
 * Shows one phone book in a single list. That is either a box phone book, loaded by
 * PhoneBookLoader and cached in static fields, or the phone's own contacts, queried through
 * PhoneBookQueryHandler. The menu starts PhoneBookListLoader to choose another book, or
 * PhoneBookSaveTask to send contacts. All three tasks share loadTask, so at most one runs, and
 * each result handler first checks that its source is still loadTask, which drops the results of
 * tasks forgotten on pause. The loading dialog is shown before a task starts and is dismissed by
 * whichever handler accepts the result.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.audio.ContactExporter;
import de.zalriza.android.laborapp.checker.BoxApi;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;
import de.zalriza.android.tr064.model.Contact;
import de.zalriza.android.tr064.model.PhoneBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the phone book chosen last (preference "phonebook"): a phone book of the box, or the
 * phone's own contacts for the id "-1".
 */
public class PhoneBookActivity extends Activity {

    /** Sorted contacts of the box phone book shown last, kept across instances. */
    static ArrayList cachedContacts = null;

    /**
     * Name of the cached book; it is shown again with cachedContacts when a new instance finds
     * them.
     */
    private static String cachedName = null;

    ListView listView = null;
    TextView phoneBookLabel = null;
    /**
     * Typed as AsyncTaskMarker, so any of the three task kinds can be stored here and compared as
     * the current source.
     */
    AsyncTaskMarker loadTask = null;
    LoadingDialog loadingDialog = null;
    /** Set while nothing is shown yet, so cancelling closes the screen. */
    boolean finishOnCancel = true;
    BoxApi phoneBookClient = new BoxApi();
    ServiceConnectionClient serviceClient = new ServiceConnectionClient();
    String selectedPhoneBookId;
    /**
     * Paths of files to remove when the activity is destroyed.
     */
    ArrayList<String> savedFiles = new ArrayList<String>();

    private PhoneBookQueryHandler queryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook);
        ActivityThemeHelper.applyTitle(this);

        phoneBookLabel = (TextView)findViewById(R.id.PhoneBookLabel);
        listView = (ListView)findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setSelector(R.drawable.list_selector_background);
        listView.setOnItemClickListener(new PhoneBookItemClickListener(this));
        listView.setOnKeyListener(new PhoneBookKeyListener(this));
        queryHandler = new PhoneBookQueryHandler(this);

        // Without a selected box the phone's own contacts are the default.
        selectedPhoneBookId = PreferenceManager.getDefaultSharedPreferences(this).getString("phonebook",
                ComSettingsChecker.getSelectedBox() != null ? "0" : "-1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        serviceClient.bind(getApplicationContext());

        // Nothing is loaded while a list is already shown or a task is running. Cached box
        // contacts are reused without a new load, even by a new instance.
        if (listView.getAdapter() == null && loadTask == null) {
            if (cachedContacts != null) {
                showContacts();
            } else {
                reloadPhoneBook();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A result arriving after the pause fails the source check.
        loadTask = null;
        dismissLoadingDialog();
        serviceClient.unbind();
    }

    @Override
    protected void onDestroy() {
        for (String path : savedFiles) {
            new File(path).delete();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.phonebook_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.ChoosePhoneBook:
            if (loadTask == null) {
                showLoadingDialog();
                // Guarded by loadTask, so a second menu tap while any task runs does nothing.
                loadTask = (PhoneBookListLoader)new PhoneBookListLoader(this).execute(Boolean.TRUE);
            }
            break;

        case R.id.SendContacts:
            if (loadTask == null) {
                showLoadingDialog();
                // An array holding one null passes a single null parameter, rather than calling
                // execute with no parameters.
                loadTask = (PhoneBookSaveTask)new PhoneBookSaveTask(this, this).execute(new Object[]{null});
            }
            break;

        case R.id.Help:
            DialogHelper.showHelp(this);
            break;

        case R.id.About:
            DialogHelper.showAbout(this);
            break;

        default:
            break;
        }
        // True is returned for every item, unknown ones included.
        return true;
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showCancelableMessage(this, R.string.wait_dialog,
                                                                new PhoneBookDialogCancelListener(this));
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows the phone's own contacts for the id "-1", otherwise loads the box phone book.
     */
    final void reloadPhoneBook() {
        // Only the exact id "-1" selects the phone's contacts; every other id, "0" included, loads
        // from the box.
        if ("-1".equals(selectedPhoneBookId)) {
            if (phoneBookLabel != null) {
                phoneBookLabel.setText(R.string.phonebook_local);
            }
            // The local list is shown at once and its rows arrive later through refreshList, so no
            // loading dialog is needed.
            listView.setAdapter(new PhoneBookContactAdapter(this, this));
            finishOnCancel = false;
            refreshList();
        } else {
            showLoadingDialog();
            loadTask = (PhoneBookLoader)new PhoneBookLoader(this).execute(selectedPhoneBookId);
        }
    }

    /**
     * Queries the phone's contacts; PhoneBookQueryHandler hands the cursor to the adapter.
     */
    final void refreshList() {
        ContactExporter exporter = ContactExporter.getInstance();
        // Cancelling token 0 first drops a query still pending, so only the newest cursor reaches
        // the adapter.
        queryHandler.cancelOperation(0);
        queryHandler.startQuery(0, null, exporter.getContentUri(), exporter.getProjection(),
                                exporter.getSelection(), null, exporter.getSortOrder());
    }

    private void showContacts() {
        if (phoneBookLabel != null) {
            phoneBookLabel.setText(cachedName);
        }
        listView.setAdapter(new ContactListAdapter(this, cachedContacts));
        finishOnCancel = false;
    }

    final void showPhoneBook(PhoneBookLoader source, PhoneBook book) {
        if (source != loadTask) {
            return;
        }
        loadTask = null;
        dismissLoadingDialog();

        ArrayList contacts = book.getContacts();
        // The book's own list is sorted in place and then cached, so later instances get it
        // already sorted.
        Collections.sort(contacts, new ContactNameComparator(this));
        cachedContacts = contacts;
        cachedName = book.getName();
        showContacts();
    }

    final void showPhoneBookList(PhoneBookListLoader source, String[] ids) {
        // With no separate names, the ids themselves are shown as labels.
        showPhoneBookListWithNames(source, ids, ids);
    }

    /**
     * Offers the box's phone books and, as the last entry, the phone's own contacts.
     */
    final void showPhoneBookListWithNames(PhoneBookListLoader source, String[] ids, String[] names) {
        if (source != loadTask) {
            return;
        }
        loadTask = null;
        dismissLoadingDialog();

        // Example: ids and names of length 2 give three labels, the last being the phone's
        // contacts at position 2, one past the end of the ids array.
        String[] labels = new String[names.length + 1];
        System.arraycopy(names, 0, labels, 0, names.length);
        labels[names.length] = getString(R.string.phonebook_local);
        new AlertDialog.Builder(this).setTitle(R.string.phonebook_choose)
                .setItems(labels, new PhoneBookSelectionListener(this, ids))
                .setOnCancelListener(new PhoneBookCancelListener(this)).show();
    }

    final void showLoadError(AsyncTaskMarker source, String message) {
        if (source != loadTask) {
            return;
        }
        loadTask = null;
        dismissLoadingDialog();
        // Cancelling this dialog goes through PhoneBookCancelListener, the same as cancelling the
        // book chooser.
        DialogUtils.createOkIconDialog(this, message, android.R.drawable.ic_dialog_alert)
                .setOnCancelListener(new PhoneBookCancelListener(this)).show();
    }

    /**
     * A result of 0 opens the send chooser; any other value is the string id of the error.
     */
    final void handleSaveResult(PhoneBookSaveTask source, Integer result, Intent chooser) {
        if (source != loadTask) {
            return;
        }
        loadTask = null;
        dismissLoadingDialog();

        int message = result.intValue();
        // Example: a result of 0 with no app able to handle the chooser falls through with the
        // email-client error id and shows that message instead.
        if (message == 0) {
            try {
                startActivity(chooser);
                return;
            } catch (ActivityNotFoundException e) {
                message = R.string.contacts_send_error_emailclient;
            }
        }
        DialogUtils.createOkIconDialog(this, getString(message), android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * A box contact travels as CONTACT_DATA, a phone contact as its lookup URI in CONTACT_URI.
     */
    final void handleItemClick(ListView list, View view, int position, long id) {
        Intent intent = new Intent(this, ContactDetailsActivity.class);
        // The adapter type decides which extra is sent; phone rows read their lookup URI from the
        // ContactViewHolder kept in the row's tag.
        if (list.getAdapter() instanceof PhoneBookContactAdapter) {
            intent.putExtra("CONTACT_URI", ((ContactViewHolder)view.getTag()).lookupUri);
        } else {
            intent.putExtra("CONTACT_DATA", (Contact)list.getItemAtPosition(position));
        }
        startActivity(intent);
    }
}
