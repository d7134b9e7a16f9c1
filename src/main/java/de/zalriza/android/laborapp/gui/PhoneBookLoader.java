/*
 * Background task that downloads one phone book, whose id is the first argument. On the UI thread
 * it passes the phone book to the activity's showPhoneBook, or passes an error text to
 * showLoadError. As in the list loader, an exception is stored in error and logged. An IOException
 * or subclass also triggers a reconnect of the bound service when a binder is available.
 */
package de.zalriza.android.laborapp.gui;

import android.os.AsyncTask;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.tr064.error.SslException;
import de.zalriza.android.tr064.model.PhoneBook;

import java.io.IOException;

class PhoneBookLoader extends AsyncTask<String, Void, PhoneBook> implements AsyncTaskMarker
{
    private Exception error=null;
    final PhoneBookActivity activity;

  PhoneBookLoader(PhoneBookActivity activity)
  {
    this.activity = activity;
  }



@Override
    protected PhoneBook doInBackground(String... params)
    {
        try
        {
            // Only params[0] is used; an empty argument list throws
            // ArrayIndexOutOfBoundsException, and the catch below turns it into a failed load.
            return activity.phoneBookClient.getPhoneBook(params[0], activity);
        }
        catch (Exception ex)
        {
            error=ex;
            ex.printStackTrace();
            if (IOException.class.isAssignableFrom(ex.getClass()))
            {
                BoxServiceApi api=activity.serviceClient.getBinder();
                if (api!=null)
                    api.reconnect();
            }
            // null is the failure signal that onPhoneBookLoaded checks.
            return null;
        }
    }

    @Override
    protected void onPostExecute(PhoneBook result)
    {
        onPhoneBookLoaded(result);
    }



/**
     * called when the phonebook has been loaded.
     * @param result The phonebook to show.
     *               May be null if an error occured while loading.
     */
    protected void onPhoneBookLoaded(PhoneBook result)
    {
        super.onPostExecute(result);
        
        if (result==null)
        {
            // SSL errors get a specific description; all others get the generic transfer-failed
            // text.
            if (SslException.isSslError(error))
                activity.showLoadError(this, SslException.describeError(activity, error));
            else
                activity.showLoadError(this, activity.getString(R.string.soap_tranfer_failed));
        }
        else
            activity.showPhoneBook(this, result);
    }
}
