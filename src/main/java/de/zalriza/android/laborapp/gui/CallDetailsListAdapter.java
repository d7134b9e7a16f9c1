/*
 * Builds the item list of the call details screen and the views for its rows. The constructor adds
 * a number row when the call has a number, then at most one path row: a TAM entry if playback is
 * available, else a fax entry. getItemView picks the layout by entry class and fills it from the
 * activity's call and its two availability flags.
 */
package de.zalriza.android.laborapp.gui;

import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.model.ContactEntry;
import de.zalriza.android.tr064.model.ContactNumber;
import de.zalriza.android.tr064.model.ContactPath;
import de.zalriza.android.tr064.model.ContactPathType;
import de.zalrefen.adapter.ItemListAdapter;

/**
 * Der {@link ItemListAdapter} verwaltet die Daten der Liste im Detailbildschirm.
 */
class CallDetailsListAdapter extends ItemListAdapter {

	final CallDetailsActivity activity;

	public CallDetailsListAdapter(CallDetailsActivity activity) {
		this.activity = activity;
		String number = activity.call.getNumber();
		if (!TextUtils.isEmpty(number)) {
			addItem(new ContactNumber(number));
		}
		// Playback takes precedence over fax, so a call with both flags gets only the TAM row.
		// Setting the volume control stream makes the hardware volume keys adjust STREAM_MUSIC
		// while this screen is shown.
		if (activity.playAvailable) {
			addItem(new ContactPath(activity.call.getPath(), ContactPathType.TAM));
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} else if (activity.faxAvailable) {
			addItem(new ContactPath(activity.call.getPath(), ContactPathType.FAX));
		}
	}

	@Override
	public View bindView(Object item, View reuse, ViewGroup parent) {
		return getItemView((ContactEntry) item, reuse, parent);
	}

	/**
	 * Ermittelt Die Darstellung der Eintraege innerhalb der Liste der Details.
	 *
	 * @param entry das darzustellende Element.
	 * @param reuse eine leere View, die gegebenenfalls neu zu initialisieren (optional).
	 * @param parent die uebergeordnete View.
	 * @return die Darstellung des Eintrags.
	 */
	public View getItemView(ContactEntry entry, View reuse, ViewGroup parent) {
		View result = reuse;
		// The match is on the exact class. A subclass of ContactNumber or ContactPath fits neither
		// branch, and reuse is then returned as given, possibly null.
		if (entry.getClass().equals(ContactNumber.class)) {
			// The tag holds the class the view was inflated for. A recycled path row handed in for
			// a number entry is therefore inflated anew rather than filled wrongly.
			if (null == reuse || !ContactNumber.class.equals(reuse.getTag())) {
				result = View.inflate(activity.getBaseContext(), R.layout.t_contactnumberlistitem, null);
				result.setTag(ContactNumber.class);
			}
			TextView action = (TextView)result.findViewById(R.id.Action);
			// With a known name the row shows the callX format with that name filled in; otherwise
			// the generic call-now text is used.
			if (!activity.call.hasNoName()) {
				action.setText(String.format(activity.getResources().getString(R.string.contact_details_callX), activity.call.getName()));
			} else {
				action.setText(R.string.call_log_call_now);
			}
			TextView target = (TextView)result.findViewById(R.id.Target);
			target.setText(entry.getValue());
		} else if (entry.getClass().equals(ContactPath.class)) {
			if (null == reuse || !ContactPath.class.equals(reuse.getTag())) {
				result = View.inflate(activity.getBaseContext(), R.layout.t_contactpathlistitem, null);
				result.setTag(ContactPath.class);
			}
			// With neither flag the plain display value is shown. With playback the TAM format is
			// used and the layout's icon is kept. With fax both the icon and the format change.
			String fmt = "%s";
			if (activity.playAvailable) {
				fmt = activity.getString(R.string.contact_details_tamX);
			} else if (activity.faxAvailable) {
				((ImageView)result.findViewById(R.id.ActionIcon)).setImageResource(R.drawable.call_incoming_fax);
				fmt = activity.getString(R.string.contact_details_faxX);
			}
			TextView action = (TextView)result.findViewById(R.id.Action);
			action.setText(String.format(fmt, entry.getDisplayValue(activity.getBaseContext())));
		}
		return result;
	}

}
