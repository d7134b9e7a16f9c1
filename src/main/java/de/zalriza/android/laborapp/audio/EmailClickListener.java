/*
 * Opens a mail app addressed to a fixed address when a view is clicked, using an ACTION_SENDTO
 * mailto intent.
 */
package de.zalriza.android.laborapp.audio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Launches an email client with the provided email address as target.
 */
public class EmailClickListener implements View.OnClickListener {
    public EmailClickListener(String emailAddress) {
        address = emailAddress;
    }

    @Override
    public void onClick(View v) {
        // A null or empty address makes the click do nothing.
        if (address != null && address.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
            try {
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app handles mailto, the click only prints the stack trace.
                e.printStackTrace();
            }
        }
    }
    
    protected final String address;
}
