/*
 * Applies the choice made in the phone book selection dialog. If the choice is a different id,
 * that id is saved in the default shared preferences under "phonebook", the cached contacts and
 * list adapter are cleared, and the phone book is reloaded.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.zalriza.android.laborapp.R;

class PhoneBookSelectionListener implements DialogInterface.OnClickListener
{
    final PhoneBookActivity activity;
    private final String[] phoneBookIds;

  PhoneBookSelectionListener(PhoneBookActivity activity, String[] ids)
  {
    this.activity = activity;
    phoneBookIds = ids;
  }

/* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        
        // While a load is running the choice is ignored, even though the dialog has already
        // closed.
        if (activity.loadTask!=null)
            return;
        
        // An index past the id array maps to "-1"; for example, with ids {"0","1"}, which=2 gives
        // "-1".
        final String newId=(which<phoneBookIds.length ? phoneBookIds[which] : "-1");
        if (!activity.selectedPhoneBookId.equals(newId))
        {
            activity.selectedPhoneBookId=newId;
            final SharedPreferences.Editor settings=PreferenceManager.getDefaultSharedPreferences(activity).edit();
            settings.putString("phonebook", activity.selectedPhoneBookId);
            settings.commit();
            
            if (activity.phoneBookLabel!=null)
            	activity.phoneBookLabel.setText(R.string.phonebook_label);
            
            // cachedContacts is static, so clearing it affects every instance of the activity.
            PhoneBookActivity.cachedContacts=null;
            activity.listView.setAdapter(null);
            activity.reloadPhoneBook();
        }
    }
}
