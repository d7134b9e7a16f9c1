/*
 * Runs in a background AsyncTask, exports the device's contacts to an XML phonebook file on
 * external storage and prepares a share chooser Intent with that file attached. sendContacts holds
 * a wake lock, checks storage, creates a file named after the device and the current time, writes
 * the XML header, lets ContactExporter stream each contact through a PhonebookWriter, closes the
 * root elements and then builds the chooser. The result is 0 on success or a string resource ID
 * describing the failure. getSavedFilePath and getChooserIntent are read afterwards, and each
 * stays null if the step that sets it was not reached.
 */
package de.zalriza.android.laborapp.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ContactExporter;
import de.zalriza.android.laborapp.audio.ExternalStorage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ContactsExporter extends AsyncTask<Object, Void, Integer>
{
    /**
     * Set to null in sendContacts' finally block, once the export has finished.
     */
    private Context context;

    private String savedFilePath;

    private Intent chooserIntent;

    @Override
    protected Integer doInBackground(Object... params)
    {
        return sendContacts(params);
    }
    
    public ContactsExporter(Context context)
    {
        super();
        this.context = context;
        savedFilePath = null;
        chooserIntent = null;
    }
    
    public String getSavedFilePath()
    {
        return savedFilePath;
    }
    
    public Intent getChooserIntent()
    {
        return chooserIntent;
    }

    /**
     * Returns 0 on success and otherwise a string resource ID: the sdcard error when external
     * storage isn't mounted, the compose error when no file can be created or any other exception
     * occurs, and the email client error on ActivityNotFoundException.
     */
    protected Integer sendContacts(Object... params)
    {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on during the export, and ON_AFTER_RELEASE keeps
        // the screen on a little after release; the finally block releases the lock on every
        // return path.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, ContactsExporter.class.getName());
        wakeLock.acquire();
        BufferedWriter writer = null;
        try
        {
            if( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) )
            {
                return R.string.contacts_send_error_sdcard;
            }            
            File file = createAttachmentFile();
            if( file == null )
            {
                return R.string.contacts_send_error_compose;
            }
            
            writer = new BufferedWriter( new FileWriter(file, false) );
            // Writes the XML declaration and the opening elements; the device model is XML-escaped
            // before it becomes the phonebook's name attribute.
            writer.append(String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<phonebooks>\n" + "<phonebook owner=\"1\" name=\"%s\">", ContactExporter.escapeXml(android.os.Build.MODEL)));
            // Each contact arrives as an XML fragment, and PhonebookWriter appends it on its own
            // line.
            ContactExporter.getInstance().exportContacts(context, new PhonebookWriter(this, writer));
            writer.append("\n</phonebook>\n</phonebooks>");
            // Flushed here, so a write that fails (storage full) is reported and no file is sent.
            writer.flush();
            // A file-scheme URI built from the file's path becomes the attachment, and the chooser
            // is built only after the flush has succeeded.
            buildChooser(Uri.parse(file.toURI().toString()));
            return 0;
        } catch(ActivityNotFoundException e)
        {
            e.printStackTrace();
            return R.string.contacts_send_error_emailclient;
        } catch(Exception e)
        {
            e.printStackTrace();
            return R.string.contacts_send_error_compose;
        } finally
        {
            // Errors from close are ignored because the result has already been decided by this
            // point.
            if(writer != null)
            {
                try
                {
                    writer.close();
                } catch(IOException e)
                {
                }
            }
            context = null;
            wakeLock.release();
        }
    }
    
    /**
     * Returns null when there is no external files directory or the file can't be created;
     * savedFilePath is set only when the file was created.
     */
    private File createAttachmentFile() throws IOException {
        File filesDir = ExternalStorage.resolveExternalFilesDir(context);
        if (filesDir == null) {
            return null;
        }
        
        GregorianCalendar gc = new GregorianCalendar();
        // The name comes from a localized format string filled with the device model, day, month,
        // year, hour and minute. MONTH is zero-based, so one is added: March gives 3.
        File file = new File(filesDir, String.format(
                          context.getString(R.string.contacts_send_filename_fmt),
                          android.os.Build.MODEL,
                          Integer.valueOf(gc.get(Calendar.DAY_OF_MONTH)),
                          Integer.valueOf(gc.get(Calendar.MONTH) + 1),
                          Integer.valueOf(gc.get(Calendar.YEAR)),
                          Integer.valueOf(gc.get(Calendar.HOUR_OF_DAY)),
                          Integer.valueOf(gc.get(Calendar.MINUTE))));
        
        // A file with the same name, such as one from a second export in the same minute, is
        // deleted first, because createNewFile returns false for an existing file.
        if(file.exists())
        {
            file.delete();
        }
        
        if(file.createNewFile())
        {
            savedFilePath = file.getAbsolutePath();
            try
            {
                // Marks the file for removal when the VM exits; any failure to do so is ignored.
                file.deleteOnExit();
            } catch(Exception e)
            {
            }
         
            return file;
        }
        
        return null;
    }
    
    private void buildChooser(Uri attachmentUri) {
        // The message/rfc822 type offers the attachment to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contacts_send_subject));
        intent.putExtra(Intent.EXTRA_TEXT,  String.format(context.getString(R.string.contacts_send_body_fmt), android.os.Build.MODEL));
        intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        
        chooserIntent = Intent.createChooser(intent, context.getString(R.string.contacts_send_title));
    }
    
}
