/*
 * Dialog preference for an integer microphone volume stored under the preference key. The dialog
 * shows the value and a five-position seek bar. onDialogClosed saves currentValue on OK if it
 * changed, or the default when the neutral button set resetRequested.
 */
package de.zalriza.android.laborapp.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;

public class MicVolumePreference extends DialogPreference {
	private Integer defaultValue = null;
	
	public MicVolumePreference(Context context) {
		this(context, null);
	}
	
	
	public MicVolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setPositiveButtonText(android.R.string.ok);
		// With no negative button, the dialog closes through OK, the neutral reset button or
		// cancelling.
		setNegativeButtonText(null);
		setDialogLayoutResource(R.layout.micvolume_dialog);
		
		summaryFormat = context.getString(R.string.pref_mic_vol_fmt);
	}
	
	
	@Override
	public void setDefaultValue(Object value) {
		super.setDefaultValue(value);
		
		// The int reads below unbox defaultValue as their fallback, so it must be set before the
		// preference is attached or its dialog is opened.
		if(value instanceof Integer) {
			defaultValue = (Integer)value;
		} else {
			throw new IllegalArgumentException("Arguemnt defaultValue must be an Integer");
		}
	}
	
	
	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		
		final String key = getKey();
		if(!TextUtils.isEmpty(key)) {
			int val = preferenceManager.getSharedPreferences().getInt(key, defaultValue);
			setSummary(String.format(summaryFormat, val));
		}
	}
	
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		
		// Cleared each time the dialog is built, so a reset from an earlier opening is not applied
		// again.
		resetRequested = false;
		builder.
		setCancelable(true).
		setInverseBackgroundForced(true).
		setNeutralButton(R.string.pref_mic_vol_default, new MicVolumeResetListener(this));
	}
	
	
	@Override
	protected void onBindDialogView(View v) {
		final String key = getKey();
		if(TextUtils.isEmpty(key))
			throw new IllegalStateException("MicVolumePreference requires the key of an integer prefrence.");
		
		currentValue = getPreferenceManager().getSharedPreferences().getInt(key, defaultValue);
		
		final TextView valueView = ((TextView)v.findViewById(R.id.Value));
		valueView.setText(String.format(summaryFormat, currentValue));
		
		final SeekBar seekBar = ((SeekBar)v.findViewById(R.id.SeekBar));
		
		final int steps = 4;
		seekBar.setMax(steps);
		
		// Maps the stored value onto positions 0 to 4; for example, 175 gives round(125 / 50f) =
		// round(2.5) = 3, below 50 clamps to 0 and above 250 clamps to 4.
		if(currentValue < 50) {
			seekBar.setProgress(0);
		} else if(currentValue > 250) {
			seekBar.setProgress(seekBar.getMax());
		} else {
			// Values [50..250], steps of 50
			seekBar.setProgress(Math.round((currentValue - 50) / 50f));
		}
		
		seekBar.setOnSeekBarChangeListener(new ProgressLabelListener(this, valueView));
	}
	
	
	final String summaryFormat;
	int currentValue = 0;
	boolean resetRequested = false;
	
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		
		if(positiveResult) {
			// OK with an unchanged value writes nothing.
			if(currentValue == prefs.getInt(getKey(), defaultValue))
				positiveResult = false;
		}
		else if(resetRequested) {
			// The neutral button closes the dialog with a non-positive result; resetRequested
			// turns that into saving the default.
			currentValue = defaultValue;
		}
		
		if(positiveResult || resetRequested) {
			SharedPreferences.Editor edit = prefs.edit();
			// Saving the default removes the key, so later reads fall back to whatever default is
			// then in force.
			if(currentValue == defaultValue)
				edit.remove(getKey());
			else
				edit.putInt(getKey(), currentValue);
			
			edit.commit();
			
			setSummary(String.format(summaryFormat, currentValue));
		}
	}
}
