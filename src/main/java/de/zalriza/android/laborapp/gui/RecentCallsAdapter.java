package de.zalriza.android.laborapp.gui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ResourceCursorAdapter;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ContactExporter;
import de.zalriza.android.laborapp.sipua.phone.ContactInfo;
import de.zalriza.android.tr064.model.Call;
import de.zalriza.android.tr064.model.CallType;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Cursor adapter for the call log list. Contact details are looked up on a background worker and
 * cached by number in contactCache. CachedContactInfo.placeholder means "no contact data yet".
 */
final class RecentCallsAdapter extends ResourceCursorAdapter implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener, Runnable
{

    public RecentCallsAdapter(RecentCallsView recentcallsview, Context context)
    {
        super(context, R.layout.t_callloglistitem, null);
        // While true, isEmpty reports false whatever the cursor holds, until
        // setForceNonEmpty(false) is called.
        forceNonEmpty = true;
        handler = new RecentCallsHandler(this);
        // Read and written by the UI thread and the worker; the map locks on itself, as clearCache does.
        contactCache = Collections.synchronizedMap(new HashMap());
        pendingLookups = new LinkedList();
        preDrawListener = null;
        callsView = recentcallsview;
        incomingIcon = context.getResources().getDrawable(R.drawable.call_incoming);
        outgoingIcon = context.getResources().getDrawable(R.drawable.call_outgoing);
        missedIcon = context.getResources().getDrawable(R.drawable.call_missed);
    }

    public void setForceNonEmpty(boolean flag)
    {
        forceNonEmpty = flag;
    }

    /**
     * Posts a data-changed notice only when no lookups are queued. A burst of lookups therefore
     * ends in one redraw, not one per entry.
     */
    public void scheduleRefresh()
    {
        synchronized(pendingLookups)
        {
            if(pendingLookups.isEmpty())
                handler.sendEmptyMessage(RecentCallsHandler.MSG_NOTIFY_DATA_CHANGED);
        }
    }

    @Override
    public void onClick(View view)
    {
        CallLogViewHolder holder = (CallLogViewHolder)view.getTag();
        String s = null;
        String s1 = holder.number;
        int i = holder.callType;
        CachedContactInfo phonecallselection = (CachedContactInfo)contactCache.get(s1);
        // The placeholder carries no contact data, so the name falls back to the call log name
        // below.
        if(phonecallselection == CachedContactInfo.placeholder)
            phonecallselection = null;
        Call call = new Call();
        // 1, 2 and 3 are the CallLog.Calls incoming, outgoing and missed types. Anything else is
        // sent as UNSPECIFIED with no number set.
        switch(i)
        {
        case 1:
            call.setType(CallType.INCOMING);
            call.setLocalNumber(s1);
            break;

        case 2:
            call.setType(CallType.OUTGOING);
            call.setRemoteNumber(s1);
            break;

        case 3:
            call.setType(CallType.MISSED);
            call.setLocalNumber(s1);
            break;

        default:
            call.setType(CallType.UNSPECIFIED);
            break;
        }
        if(phonecallselection != null)
            s = phonecallselection.name;
        if(TextUtils.isEmpty(s))
            s = holder.name;
        call.setRemoteName(s);
        call.setDate(new Date(holder.date));
        Context context = callsView.getContext();
        Intent intent = new Intent(context, de.zalriza.android.laborapp.gui.CallDetailsActivity.class);
        intent.putExtra("CALL_DATA", call);
        intent.putExtra("CALL_IGNORE_PORTS", true);
        context.startActivity(intent);
    }

    @Override
    public boolean onPreDraw()
    {
        // Runs once after the first bound view is drawn. The worker starts through
        // MSG_TRIGGER_REFRESH 1000 ms later. Returning true lets the draw go ahead.
        if(reloadPending)
        {
            handler.sendEmptyMessageDelayed(RecentCallsHandler.MSG_TRIGGER_REFRESH, 1000L);
            reloadPending = false;
        }
        return true;
    }

    @Override
    protected void onContentChanged()
    {
        // Call log changes go to the view instead of the adapter's own requery.
        callsView.queryCallLog();
    }

    @Override
    public boolean isEmpty()
    {
        return forceNonEmpty ? false : super.isEmpty();
    }

    /**
     * Each call starts a new thread at the lowest priority (1).
     */
    public void startWorker()
    {
        stopRequested = false;
        worker = new Thread(this);
        worker.setPriority(1);
        worker.start();
    }

    public void stopWorker()
    {
        // stopRequested is volatile so the worker sees it. The interrupt cuts its one-second wait
        // short.
        stopRequested = true;
        if(worker != null)
            worker.interrupt();
    }

    public void clearCache()
    {
        synchronized(contactCache)
        {
            contactCache.clear();
        }
    }

    /**
     * Writes contact name, number type and label back to call log rows with this number. The write
     * is skipped when the row's cached values already match. Failures are only logged.
     */
    private void updateCallLog(de.zalriza.android.laborapp.gui.CallEntry ce, de.zalriza.android.laborapp.gui.CachedContactInfo pcs)
    {
        if(TextUtils.equals(ce.number, pcs.name) && TextUtils.equals(ce.date, pcs.numberLabel) && ce.count == pcs.numberType)
            return;
        ContentValues contentvalues;
        contentvalues = new ContentValues(3);
        contentvalues.put("name", pcs.name);
        contentvalues.put("numbertype", Integer.valueOf(pcs.numberType));
        contentvalues.put("numberlabel", pcs.numberLabel);
        try
        {
            callsView.getContext().getContentResolver().update(CallLog.Calls.CONTENT_URI, contentvalues, "number=?", new String[] { ce.name });
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Arguments are the number, the cursor position, and the row's cached name, number type and
     * label. notifyAll wakes the waiting worker.
     */
    private void enqueueLookup(String s, int i, String s1, int j, String s2)
    {
        de.zalriza.android.laborapp.gui.CallEntry callentry = new CallEntry();
        callentry.name = s;
        callentry.type = i;
        callentry.number = s1;
        callentry.count = j;
        callentry.date = s2;
        synchronized(pendingLookups)
        {
            pendingLookups.add(callentry);
            pendingLookups.notifyAll();
        }
    }

    /**
     * Runs on the worker thread. The contacts provider is queried only when the cache holds
     * nothing or the placeholder. A cached result just schedules a refresh.
     */
    private void handleCallEntry(de.zalriza.android.laborapp.gui.CallEntry callentry)
    {
        CachedContactInfo phonecallselection = (CachedContactInfo)contactCache.get(callentry.name);
        if(phonecallselection == null || phonecallselection == CachedContactInfo.placeholder)
        {
            RecentCallsView recentcallsview = callsView;
            ContentResolver contentresolver = recentcallsview.getContext().getContentResolver();
            android.net.Uri uri = ContactExporter.getInstance().buildLookupUri(callentry.name);
            String as[] = ContactExporter.getInstance().getDetailProjection();
            String s = ContactExporter.getInstance().getSelection();
            java.lang.String as1[] = null;
            android.database.Cursor cursor = contentresolver.query(uri, as, s, as1, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    Context context = callsView.getContext();
                    ContactInfo contactinfo = ContactExporter.getInstance().toPhoneEntry(context, cursor);
                    phonecallselection = new CachedContactInfo();
                    phonecallselection.name = contactinfo.name;
                    phonecallselection.number = contactinfo.number;
                    phonecallselection.numberType = contactinfo.numberType;
                    phonecallselection.numberLabel = contactinfo.numberLabel;
                    phonecallselection.typeLabel = contactinfo.typeLabel;
                    phonecallselection.formattedNumber = null;
                    contactCache.put(callentry.name, phonecallselection);
                    scheduleRefresh();
                }
                // The cursor is closed even when it has no row, and the placeholder stays cached.
                cursor.close();
            }
        } else
        {
            scheduleRefresh();
        }
        if(phonecallselection != null)
            updateCallLog(callentry, phonecallselection);
    }

    @Override
    public void run()
    {
        // A 1000 ms wait bounds how late a stop request is noticed. An exception from one entry is
        // logged and the loop goes on.
        while(!stopRequested)
        {
            de.zalriza.android.laborapp.gui.CallEntry callentry = null;
            synchronized(pendingLookups)
            {
                if(pendingLookups.isEmpty())
                {
                    try
                    {
                        pendingLookups.wait(1000L);
                    }
                    catch(InterruptedException interruptedexception)
                    {
                    }
                } else
                {
                    callentry = (CallEntry)pendingLookups.removeFirst();
                }
            }
            if(callentry != null)
            {
                try
                {
                    handleCallEntry(callentry);
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        View view;
        // The holder rides in the view tag so bindView and onClick can reach it.
        view = super.newView(context, cursor, viewgroup);
        view.setOnClickListener(this);
        view.setTag(new CallLogViewHolder(callsView, view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        CallLogViewHolder holder = (CallLogViewHolder)view.getTag();
        try
        {
            // Column order expected: 1 number, 2 date, 3 type, 4 cached name, 5 number type, 6
            // number label. A number starting with "-" or an unreadable column is treated as no
            // number.
            holder.number = cursor.getString(1);
            if(holder.number.startsWith("-"))
                holder.number = "";
        }
        catch(Exception exception)
        {
            holder.number = "";
        }
        String s = cursor.getString(4);
        holder.name = s;
        int counter = cursor.getInt(5);
        String s1 = cursor.getString(6);
        String s2 = null;
        String s3 = null;
        String s4 = null;
        holder.callType = cursor.getInt(3);
        holder.date = cursor.getLong(2);
        String s5 = holder.number;

        CachedContactInfo selection =
                (!TextUtils.isEmpty(s5))
                ? (CachedContactInfo)contactCache.get(s5)
                : null;
        // First sighting of a number. The placeholder is cached even for an empty number, but only
        // a non-empty number gets a lookup queued.
        if(selection == null)
        {
            // placeholder until the background lookup has run
            selection = CachedContactInfo.placeholder;
            contactCache.put(s5, selection);
            if(!TextUtils.isEmpty(s5))
                enqueueLookup(s5, cursor.getPosition(), s, counter, s1);
        } else
        if(selection != CachedContactInfo.placeholder)
        {
            // call log entry differs from the contact data: refresh it
            if(!TextUtils.equals(selection.name, s) || selection.numberType != counter || !TextUtils.equals(selection.numberLabel, s1))
                enqueueLookup(s5, cursor.getPosition(), s, counter, s1);

            // The formatted number is computed once and then kept in the selection.
            if(selection.formattedNumber == null)
                selection.formattedNumber = callsView.formatNumber(context, selection.number);
            s3 = selection.formattedNumber;
            s4 = selection.typeLabel;
        }
        s2 = selection.name;
        // With no contact name, the call log's cached name is shown instead. With neither, the
        // formatted number becomes the title.
        if(TextUtils.isEmpty(s2) && !TextUtils.isEmpty(s))
        {
            s2 = s;
            s4 = ContactExporter.getInstance().getTypeLabel(context, counter, s1).toString();
            s3 = callsView.formatNumber(context, s5);
        }
        if(!TextUtils.isEmpty(s2))
        {
            holder.nameView.setText(s2);
            holder.numberView.setText(s3);
            if(!TextUtils.isEmpty(s4))
            {
                holder.labelView.setText(s4);
                holder.labelView.setVisibility(0);
            } else
            {
                holder.labelView.setVisibility(8);
            }
        } else
        {
            holder.nameView.setText(callsView.formatNumber(context, s5));
            holder.numberView.setText("");
            holder.labelView.setVisibility(8);
        }
        // Relative time at minute resolution, abbreviated (DateUtils.FORMAT_ABBREV_RELATIVE).
        holder.infoView.setText(DateUtils.getRelativeTimeSpanString(holder.date, System.currentTimeMillis(), 60000L, 0x40000));
        switch(holder.callType)
        {
        default:
            break;

        case 1:
            holder.icon.setImageDrawable(incomingIcon);
            break;

        case 2:
            holder.icon.setImageDrawable(outgoingIcon);
            break;

        case 3:
            holder.icon.setImageDrawable(missedIcon);
            break;
        }
        // Only the first bound view registers the listener. preDrawListener stays set afterwards,
        // so the worker start is scheduled once per adapter.
        if(preDrawListener == null)
        {
            reloadPending = true;
            preDrawListener = this;
            view.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    private volatile boolean stopRequested;
    private boolean reloadPending;
    final RecentCallsView callsView;
    private Thread worker;
    private boolean forceNonEmpty;
    private RecentCallsHandler handler;
    Map contactCache;
    private final LinkedList pendingLookups;
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Drawable incomingIcon;
    private Drawable outgoingIcon;
    private Drawable missedIcon;
}
