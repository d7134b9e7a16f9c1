/*
 * Background task that fetches the phone book ids from the box and, when its first argument is
 * true, the name of each one. On the UI thread it reports to the activity one of four outcomes: an
 * error message, an empty-list message, the id list alone, or ids with names. A failure is kept in
 * error and logged. An IOException also asks the bound box service to reconnect.
 */
package de.zalriza.android.laborapp.gui;

import android.os.AsyncTask;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.tr064.error.SslException;

import java.io.IOException;

class PhoneBookListLoader extends AsyncTask<Boolean, Void, PhoneBookListResult> implements AsyncTaskMarker
{

    /**
     * Written only by doInBackground on failure and read afterwards in onPhoneBooksLoaded to
     * choose the error text.
     */
    private Exception error=null;
    final PhoneBookActivity activity;


  PhoneBookListLoader(PhoneBookActivity activity)
  {
    this.activity = activity;
  }



@Override
    protected PhoneBookListResult doInBackground(Boolean... withNames)
    {
        try
        {
            final PhoneBookListResult result=new PhoneBookListResult(this);
            
            result.ids=activity.phoneBookClient.getPhoneBookIds(activity);
            // An empty id list arrives as one empty id.
            if (result.ids.length==1 && result.ids[0].length()==0) result.ids=new String[0];
            
            // names stays null when names were not requested or there are no ids, and that null
            // selects showPhoneBookList below.
            if (withNames[0] && (result.ids.length>0) )
            {
                result.names=new String[result.ids.length];
                // One request per phone book in id order, so names[i] belongs to ids[i]; any
                // single failure aborts the whole result.
                for (int i=0;i<result.ids.length;++i)
                    result.names[i]=activity.phoneBookClient.getPhoneBookName(result.ids[i], activity);
            }
            
            return result;
        }
        catch (Exception ex)
        {
            error=ex;
            ex.printStackTrace();
            // Subclasses of IOException match too; the reconnect is skipped while no binder is
            // available.
            if (IOException.class.isAssignableFrom(ex.getClass()))
            {
                BoxServiceApi api=activity.serviceClient.getBinder();
                if (api!=null)
                    api.reconnect();
            }
            // A null result tells onPhoneBooksLoaded that loading failed.
            return null;
        }
    }

    @Override
    protected void onPostExecute(PhoneBookListResult result)
    {
        onPhoneBooksLoaded(result);
    }


/**
     * called when the phonebook list has been loaded.
     * @param result Contains the list of phonebook ids, and, if requested, the names.
     *               May be null if an error occured while loading.
     */
    protected void onPhoneBooksLoaded(PhoneBookListResult result)
    {
        super.onPostExecute(result);
        if (result==null)
        {
            // SSL failures get their own description; every other failure gets the generic
            // transfer message.
            if (SslException.isSslError(error))
                activity.showLoadError(this, SslException.describeError(activity, error));
            else
                activity.showLoadError(this, activity.getString(R.string.soap_tranfer_failed));
        }
        else if (result.ids.length<1)
        {
            activity.showLoadError(this, activity.getString(R.string.phonebook_empty_list));
        }
        else if (result.names==null)
            activity.showPhoneBookList(this, result.ids);
        else
            activity.showPhoneBookListWithNames(this, result.ids, result.names);
    }
}
