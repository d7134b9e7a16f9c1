package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.audio.CallNumberClickListener;
import de.zalriza.android.laborapp.audio.ContactExporter;
import de.zalriza.android.laborapp.audio.ContactRecord;
import de.zalriza.android.laborapp.audio.EmailClickListener;
import de.zalriza.android.tr064.model.Contact;
import de.zalriza.android.tr064.model.ContactEmail;
import de.zalriza.android.tr064.model.ContactEntry;
import de.zalriza.android.tr064.model.ContactNumber;

/**
 * The details activity for one contact.
 */
public class ContactDetailsActivity extends Activity {
    private ListView numbersList;
    private TextView nameView;

    /**
     * Prepare this activity.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contactdetails);

        ActivityThemeHelper.apply(this);

        this.nameView = (TextView) this.findViewById(R.id.Name);
        this.numbersList = (ListView) this.findViewById(R.id.ContactNumbers);
        this.numbersList.setSelector(R.drawable.list_selector_background);
        this.numbersList.setOnItemClickListener(new ContactItemClickListener(this));
        // Long clicks are only wired up on Honeycomb and later, so on older versions
        // onContactItemLongClick is never reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.numbersList.setOnItemLongClickListener(new ContactItemLongClickListener(this));
        }

        Intent intent = this.getIntent();
        // CONTACT_DATA wins over CONTACT_URI when both are present. With neither, the activity
        // closes at once without showing anything.
        if (intent.hasExtra("CONTACT_DATA")) {
            this.showContact(intent.getParcelableExtra("CONTACT_DATA"));
        } else if (intent.hasExtra("CONTACT_URI")) {
            this.showContactUri(Uri.parse(intent.getStringExtra("CONTACT_URI")));
        } else {
            this.finish();
        }
    }

    /**
     * Show the given contact.
     *
     * @param contact The contact to show.
     */
    private void showContact(Contact contact) {
        this.nameView.setText(contact.getName());

        ContactDetailsAdapter adapter = new ContactDetailsAdapter(this);
        // Numbers are added before emails, so the list always shows all numbers first.
        adapter.addEntries(contact.getNumbers());
        adapter.addEntries(contact.getEmails());
        this.numbersList.setAdapter(adapter);
    }

    /**
     * Show the phone contact that the given URI points to.
     *
     * @param uri The URI pointing to a phone contact.
     */
    private void showContactUri(Uri uri) {
        try {
            ContactRecord contact = ContactExporter.getInstance().queryContact(this, uri);
            // The display name must not be null here. An empty name falls back to the "unknown"
            // string.
            if (contact.getDisplayName().length() > 0) {
                this.nameView.setText(contact.getDisplayName());
            } else {
                this.nameView.setText(R.string.unknown);
            }

            ContactDetailsAdapter adapter = new ContactDetailsAdapter(this);
            adapter.addEntries(contact.entries);
            this.numbersList.setAdapter(adapter);
        } catch (Exception e) {
            this.finish();
        }
    }

    /**
     * Listener for clicks on list entries.
     *
     * @param parent   The listView.
     * @param view     The clicked view.
     * @param position The position of the selected entry.
     * @param id       The row ID (not used).
     */
    final void onContactItemClick(ListView parent, View view, int position, long id) {
        ContactEntry entry = (ContactEntry) parent.getItemAtPosition(position);
        if (entry != null) {
            // This compares exact classes, so only plain ContactEmail entries open an email. Every
            // other entry, including subclasses, is treated as a number to call.
            if (entry.getClass().equals(ContactEmail.class)) {
                new EmailClickListener(entry.getValue()).onClick(view);
            } else {
                new CallNumberClickListener(entry.getValue()).onClick(view);
            }
        }
    }

    /**
     * Listener for long clicks on numbers.
     *
     * @param parent   The listView.
     * @param view     The clicked view.
     * @param position The position of the selected number.
     * @param id       The row ID (not used).
     * @return Whether the click was handled.
     */
    final boolean onContactItemLongClick(ListView parent, View view, int position, long id) {
        ContactEntry entry = (ContactEntry) parent.getItemAtPosition(position);
        if (entry != null) {
            // Only exact ContactNumber entries get the call options. Returning false otherwise
            // leaves the long click unhandled for the list's default behaviour.
            if (entry.getClass().equals(ContactNumber.class)) {
                new CallNumberClickListener(entry.getValue()).showCallOptions(view);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
