package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.text.TextUtils;

class PhoneBookSaveTask extends ContactsExporter implements AsyncTaskMarker {
	
final PhoneBookActivity activity;

@Override
protected void onPostExecute(Integer result) {
	onSaveResult(result);
}

public PhoneBookSaveTask(PhoneBookActivity activity, Context context) {
	super(context);
	this.activity=activity;
}

/**
 * Called when the phone book has been saved.
 * @param result The result of the export.
 */
protected void onSaveResult(Integer result)
{
	super.onPostExecute(result);
	
	final String filePath=getSavedFilePath();
	
    // Only non-empty paths are recorded. The result is then passed on together with the chooser
    // intent.
    if (!TextUtils.isEmpty(filePath)) activity.savedFiles.add(filePath);

    activity.handleSaveResult(this, result, getChooserIntent());
}
}
