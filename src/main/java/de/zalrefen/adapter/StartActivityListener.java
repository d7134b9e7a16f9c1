/*
 * Launches a fixed activity class when a view is clicked, using the clicked view's own context and
 * clearing any activities stacked above an existing instance of that activity.
 */
package de.zalrefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class StartActivityListener implements View.OnClickListener {

    protected final Class activityClass;

    public StartActivityListener(Class activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        Intent intent = new Intent(context, activityClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is only printed, so the click does nothing visible.
            e.printStackTrace();
        }
    }

}
