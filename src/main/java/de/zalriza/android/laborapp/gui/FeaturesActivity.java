/*
 * Shows a list of further feature entries built by LauncherListAdapter, and opens the activity
 * class behind the tapped entry. A BoxService binding is held from onResume to onPause through
 * FeaturesUpdateCallback. The adapter is rebuilt on every resume, so the entries reflect the state
 * at that time. While a SIP call is active, the call screen is raised on resume.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;
import de.zalriza.android.laborapp.sipua.SipUserAgent;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

/**
 * Activity displaying further functions and information entries.
 */
public class FeaturesActivity extends Activity {

    /**
     * List of launcher entries, keyed and clicked through FeaturesKeyListener and
     * FeaturesItemClickListener, which call back into openItem.
     */
    ListView listView = null;

    /**
     * Service binding for this screen, bound in onResume and unbound in onPause.
     */
    private ServiceConnectionClient serviceClient = new FeaturesUpdateCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features);

        ActivityThemeHelper.apply(this);

        listView = (ListView)findViewById(R.id.DashBoard);
        listView.setSelector(R.drawable.list_selector_background);
        listView.setOnKeyListener(new FeaturesKeyListener(this));
        listView.setOnItemClickListener(new FeaturesItemClickListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Receiver.callState != SipUserAgent.CALL_IDLE) {
            Receiver.showCallScreen();
        }

        boolean ret = serviceClient.bind(getApplicationContext());

        if (!ret) {
            Log.w("FeaturesActivity", "Failed to bind to BoxService.");
        }

        // A new adapter on each resume, so entries that depend on the current state are
        // reevaluated when returning here.
        listView.setAdapter(new LauncherListAdapter(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        serviceClient.unbind();
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.features_menu, menu);
        return true;
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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

    @Override
    public void onBackPressed() {
        // Back brings the main activity to the front (CLEAR_TOP reuses the running one) and
        // finishes this one, instead of only leaving this screen.
        Intent intent = new Intent(this, FRITZApp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Each adapter item is the Class of the activity to open. A null adapter or null item does
     * nothing; otherwise an IntentClickListener for that class handles the click as if the view
     * were tapped.
     */
    final void openItem(ListView list, View view, int position, long id) {
        LauncherListAdapter adapter = (LauncherListAdapter) list.getAdapter();

        if (adapter != null) {
            Class<?> clazz = (Class<?>) adapter.getItem(position);

            if (clazz != null) {

                IntentClickListener listener = new IntentClickListener(clazz);

                listener.onClick(view);
            }
        }
    }

}
