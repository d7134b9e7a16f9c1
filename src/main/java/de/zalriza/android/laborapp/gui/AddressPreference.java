/*
 * Non-persisted checkbox preference for one BoxInfo: the title is the box's display name, and the
 * summary is its host plus a status line, rebuilt whenever the checked state really changes.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;

public class AddressPreference extends CheckBoxPreference {
	
	
	private BoxInfo address;
	
	public AddressPreference(Context context, BoxInfo box) {
		super(context);
		
		address = box;
		
		setPersistent(false);
		updateSummary();
	}
	
	public String getAddress() {
		return address != null ? address.getUdn() : "";
	}
	
	@Override
	public void setChecked(boolean checked) {
		// Skips the call and the summary rebuild when the state would not change.
		if(isChecked() != checked) {
			super.setChecked(checked);
			updateSummary();
		}
	}
	
	public void updateSummary() {
		// Boxes with a server get the radio widget layout; 0 removes the widget.
		setWidgetLayoutResource(address.hasServer() ? R.layout.preference_widget_radio : 0);
		setTitle(address.getDisplayName());
		
		String summary = address.getHost();
		if(!TextUtils.isEmpty(summary)) {
			summary += "\n";
		}
		
		if(isChecked()) {
			BoxInfo selectedBox = ComSettingsChecker.getSelectedBox();
			
			// Checked shows connected only when the globally selected box has the same UDN; an
			// unchecked but usable box shows known, and otherwise only the host remains.
			final int res = selectedBox != null && selectedBox.getUdn().equals(address.getUdn()) ?
					R.string.pref_address_connected : R.string.pref_address_notconnected;
			
			summary += getContext().getString(res);
		} else if(address.isUsable()) {
			summary += getContext().getString(R.string.pref_address_known);
		}
		
		setSummary(summary);
	}
}
