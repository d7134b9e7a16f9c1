/*
 * Starts a call for a fixed number when a view is clicked, either through BoxService or through
 * the outgoing call activity. showCallOptions instead opens a dialog whose items are handled by
 * CallOptionClickListener, which reuses onClick and number.
 */
package de.zalriza.android.laborapp.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.service.OutgoingCallActivity;
import de.zalriza.android.laborapp.service.ServiceCommand;

/**
 * Launches the dialer for the provided number.
 */
public class CallNumberClickListener implements View.OnClickListener {

    public CallNumberClickListener(String callNumber) {
        number = callNumber;
    }

    @Override
    public void onClick(View v) {
        // An empty or null number makes the click do nothing.
        if (! TextUtils.isEmpty(number)) {
            try {
                Context context = v.getContext();
                // Numbers accepted by RouteNormalizer.shouldCallViaBox go to BoxService as a CALL
                // command, passed as its enum ordinal, with the number as an extra; every other
                // number goes to the outgoing call activity.
                if(RouteNormalizer.shouldCallViaBox(number))
                {
                    Intent i = new Intent(context, BoxService.class)
                        .putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal())
                        .putExtra("de.zalriza.android.laborapp.service.NUMBER", number)
                        .putExtra("de.zalriza.android.laborapp.service.FRITZ_APP", true);
                    context.startService(i);
                } else {
                    context.startActivity(OutgoingCallActivity.createCallIntent(number));
                }
            } catch (Exception e) {
                // Any failure, such as a missing activity or a refused service start, is logged
                // here instead of ending the click handler with an exception.
                Log.e("OnClickCallNumber", "Cannot invoke phone call.", e);
            }
        }
    }

    /**
     * Shows a menu with call options.
     * @param anchor <code>View</code> used for deriving the <code>Context</code>.
     */
    public void showCallOptions(View anchor) {
    	if(Build.VERSION.SDK_INT < 11) {
    		return;
    	}
        // ensure proper data
        if (TextUtils.isEmpty(number)) {
            return;
        }

        // menu data
        Context context = anchor.getContext();
        // The item order must match CallOptionClickListener: index 0 calls onClick with the
        // anchor, and index 1 copies number to the clipboard.
        String[] items = new String[] { context.getString(R.string.button_callnow), context.getString(R.string.copy_to_clipboard) };

        // menu options
        new AlertDialog.Builder(context)
            .setTitle(number)
            .setCancelable(true)
            .setInverseBackgroundForced(true)
            .setItems(items, new CallOptionClickListener(this, anchor, context))
            .show();
    }

    /**
     * Also read by CallOptionClickListener for the clipboard text.
     */
    protected final String number;
}
