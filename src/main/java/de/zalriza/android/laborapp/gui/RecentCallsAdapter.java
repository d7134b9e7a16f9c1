/*
 * Binds call log cursor rows to list items and adds contact names, labels and formatted numbers
 * that a background thread looks up. bindView shows whatever is cached and queues a CallEntry for
 * each number that is not cached yet or whose call log columns differ from the contact. The worker
 * in run takes entries off pendingLookups, queries the contacts, stores the results in
 * contactCache, writes changed names and labels back to the system call log and schedules a
 * notifyDataSetChanged through RecentCallsHandler. The worker is started by a MSG_TRIGGER_REFRESH
 * that is sent one second after the first pre-draw following a bind, and stopWorker ends it.
 * Clicking a row opens CallDetailsActivity with a Call built from that row.
 */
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

    public RecentCallsAdapter(RecentCallsView view, Context context)
    {
        // Starts with no cursor; because forceNonEmpty is true, isEmpty reports false until
        // setForceNonEmpty(false) is called.
        super(context, R.layout.t_callloglistitem, null);
        forceNonEmpty = true;
        handler = new RecentCallsHandler(this);
        // Read and written by the UI thread and the worker; the map locks on itself, as clearCache does.
        contactCache = Collections.synchronizedMap(new HashMap());
        // A FIFO of CallEntry work items; it is also the monitor that the worker waits on and that
        // enqueueLookup notifies.
        pendingLookups = new LinkedList();
        preDrawListener = null;
        callsView = view;
        incomingIcon = context.getResources().getDrawable(R.drawable.call_incoming);
        outgoingIcon = context.getResources().getDrawable(R.drawable.call_outgoing);
        missedIcon = context.getResources().getDrawable(R.drawable.call_missed);
    }

    /**
     * While the flag is true, isEmpty returns false even with no rows, so the list's empty view
     * stays hidden.
     */
    public void setForceNonEmpty(boolean flag)
    {
        forceNonEmpty = flag;
    }

    /**
     * Sends a redraw only once the lookup queue is drained, so a batch of lookups causes one
     * notifyDataSetChanged. With three entries queued, the results for the first two send nothing,
     * because entries remain, and the last one sends the message.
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
        // The tag was set in newView and filled in by bindView for this row.
        RecentCallViewHolder holder = (RecentCallViewHolder)view.getTag();
        String name = null;
        String number = holder.number;
        int callType = holder.callType;
        CachedContactInfo contact = (CachedContactInfo)contactCache.get(number);
        // The placeholder has no contact data, so it is treated as a cache miss and the name
        // column from the call log is used.
        if(contact == CachedContactInfo.placeholder)
            contact = null;
        Call call = new Call();
        // Any other call log type is sent as UNSPECIFIED with no number set.
        switch(callType)
        {
        // Incoming and missed calls put the row's number in the local number field, while outgoing
        // calls put it in the remote number field.
        case CallLog.Calls.INCOMING_TYPE:
            call.setType(CallType.INCOMING);
            call.setLocalNumber(number);
            break;

        case CallLog.Calls.OUTGOING_TYPE:
            call.setType(CallType.OUTGOING);
            call.setRemoteNumber(number);
            break;

        case CallLog.Calls.MISSED_TYPE:
            call.setType(CallType.MISSED);
            call.setLocalNumber(number);
            break;

        default:
            call.setType(CallType.UNSPECIFIED);
            break;
        }
        if(contact != null)
            name = contact.name;
        // When the contact has no name, the name column from the call log row is used instead.
        if(TextUtils.isEmpty(name))
            name = holder.name;
        call.setRemoteName(name);
        call.setDate(new Date(holder.date));
        Context context = callsView.getContext();
        Intent intent = new Intent(context, de.zalriza.android.laborapp.gui.CallDetailsActivity.class);
        intent.putExtra("CALL_DATA", call);
        // Every call opened from this list is sent with CALL_IGNORE_PORTS set to true.
        intent.putExtra("CALL_IGNORE_PORTS", true);
        context.startActivity(intent);
    }

    @Override
    public boolean onPreDraw()
    {
        // reloadPending is set only when bindView registers this listener, so each registration
        // leads to at most one delayed MSG_TRIGGER_REFRESH; returning true lets the draw go ahead.
        if(reloadPending)
        {
            // The lookup worker starts one second after this first draw.
            handler.sendEmptyMessageDelayed(RecentCallsHandler.MSG_TRIGGER_REFRESH, 1000L);
            reloadPending = false;
        }
        return true;
    }

    @Override
    protected void onContentChanged()
    {
        // A content change does not requery here; it asks the view to run its call log query
        // again.
        callsView.queryCallLog();
    }

    @Override
    public boolean isEmpty()
    {
        return forceNonEmpty ? false : super.isEmpty();
    }

    /**
     * Each call starts a new thread at the lowest priority.
     */
    public void startWorker()
    {
        // stopRequested is cleared before the thread starts, so the loop in run is entered; the
        // worker field keeps only the most recently started thread.
        stopRequested = false;
        worker = new Thread(this);
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    public void stopWorker()
    {
        // The flag ends the loop after the current entry. The interrupt wakes a worker that is
        // waiting on an empty queue, and its catch block goes back to the flag check.
        stopRequested = true;
        if(worker != null)
            worker.interrupt();
    }

    public void clearCache()
    {
        synchronized(contactCache)
        {
            // After clearing, bindView treats every number as uncached and queues a lookup again.
            contactCache.clear();
        }
    }

    private void updateCallLog(CallEntry entry, CachedContactInfo contact)
    {
        // Skips the write when the values read from the row at bind time already match the
        // contact.
        if(TextUtils.equals(entry.cachedName, contact.name) && TextUtils.equals(entry.cachedNumberLabel, contact.numberLabel) && entry.cachedNumberType == contact.numberType)
            return;
        // The column names are those of CallLog.Calls.CACHED_NAME, CACHED_NUMBER_TYPE and
        // CACHED_NUMBER_LABEL.
        ContentValues values = new ContentValues(3);
        values.put("name", contact.name);
        values.put("numbertype", Integer.valueOf(contact.numberType));
        values.put("numberlabel", contact.numberLabel);
        try
        {
            // Updates every call log row with this number; any failure is printed and ignored.
            callsView.getContext().getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "number=?", new String[] { entry.number });
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void enqueueLookup(String number, int position, String cachedName, int cachedNumberType, String cachedNumberLabel)
    {
        // Copies the row's number and its cached call log columns, so the worker can compare them
        // later without the cursor. Several entries for the same number are allowed, and the later
        // ones find the contact cached and skip the query.
        CallEntry entry = new CallEntry();
        entry.number = number;
        entry.position = position;
        entry.cachedName = cachedName;
        entry.cachedNumberType = cachedNumberType;
        entry.cachedNumberLabel = cachedNumberLabel;
        synchronized(pendingLookups)
        {
            pendingLookups.add(entry);
            pendingLookups.notifyAll();
        }
    }

    private void handleCallEntry(CallEntry entry)
    {
        // Runs on the worker thread. A missing or placeholder cache entry leads to a contacts
        // query, and the first match replaces the placeholder. An entry that is already cached
        // only schedules a refresh.
        CachedContactInfo contact = (CachedContactInfo)contactCache.get(entry.number);
        if(contact == null || contact == CachedContactInfo.placeholder)
        {
            ContentResolver resolver = callsView.getContext().getContentResolver();
            android.net.Uri uri = ContactExporter.getInstance().buildLookupUri(entry.number);
            String[] projection = ContactExporter.getInstance().getDetailProjection();
            String selection = ContactExporter.getInstance().getSelection();
            // A null cursor or an empty result leaves contact as it was before the query.
            Cursor cursor = resolver.query(uri, projection, selection, null, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    Context context = callsView.getContext();
                    ContactInfo info = ContactExporter.getInstance().toPhoneEntry(context, cursor);
                    contact = new CachedContactInfo();
                    contact.name = info.name;
                    contact.number = info.number;
                    contact.numberType = info.numberType;
                    contact.numberLabel = info.numberLabel;
                    contact.typeLabel = info.typeLabel;
                    // Left null, so bindView formats the number on the UI thread the first time it
                    // is displayed.
                    contact.formattedNumber = null;
                    contactCache.put(entry.number, contact);
                    scheduleRefresh();
                }
                cursor.close();
            }
        } else
        {
            scheduleRefresh();
        }
        if(contact != null)
            updateCallLog(entry, contact);
    }

    @Override
    public void run()
    {
        // The one-second wait lets the loop notice a stop request even without an interrupt. An
        // exception from one entry is printed, and the loop goes on with the next entry.
        while(!stopRequested)
        {
            CallEntry entry = null;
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
                    // The entry is removed under the lock but handled outside it, so enqueueLookup
                    // isn't blocked during a contacts query.
                    entry = (CallEntry)pendingLookups.removeFirst();
                }
            }
            if(entry != null)
            {
                try
                {
                    handleCallEntry(entry);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        // Each new row gets this adapter as its click listener and a holder tag that bindView and
        // onClick read.
        View view = super.newView(context, cursor, viewgroup);
        view.setOnClickListener(this);
        view.setTag(new RecentCallViewHolder(callsView, view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        RecentCallViewHolder holder = (RecentCallViewHolder)view.getTag();
        try
        {
            // Columns are read by index (1 number, 2 date, 3 type, 4 cached name, 5 number type, 6
            // number label), so the query's projection has to keep that order. A number starting
            // with '-' or a failed read is shown as empty.
            holder.number = cursor.getString(1);
            if(holder.number.startsWith("-"))
                holder.number = "";
        }
        catch(Exception exception)
        {
            holder.number = "";
        }
        String cachedName = cursor.getString(4);
        holder.name = cachedName;
        int cachedNumberType = cursor.getInt(5);
        String cachedNumberLabel = cursor.getString(6);
        String displayName = null;
        String numberText = null;
        String labelText = null;
        holder.callType = cursor.getInt(3);
        holder.date = cursor.getLong(2);
        String number = holder.number;

        // Empty numbers are never looked up; they go straight to the placeholder.
        CachedContactInfo contact =
                (!TextUtils.isEmpty(number))
                ? (CachedContactInfo)contactCache.get(number)
                : null;
        if(contact == null)
        {
            // placeholder until the background lookup has run
            contact = CachedContactInfo.placeholder;
            // The placeholder is stored before the lookup is queued, so later binds of the same
            // number don't queue it again.
            contactCache.put(number, contact);
            if(!TextUtils.isEmpty(number))
                enqueueLookup(number, cursor.getPosition(), cachedName, cachedNumberType, cachedNumberLabel);
        } else
        if(contact != CachedContactInfo.placeholder)
        {
            // call log entry differs from the contact data: refresh it
            if(!TextUtils.equals(contact.name, cachedName) || contact.numberType != cachedNumberType || !TextUtils.equals(contact.numberLabel, cachedNumberLabel))
                enqueueLookup(number, cursor.getPosition(), cachedName, cachedNumberType, cachedNumberLabel);

            // The formatted number is computed once and then kept in the cache entry.
            if(contact.formattedNumber == null)
                contact.formattedNumber = callsView.formatNumber(context, contact.number);
            // For a real contact, the number and label text come from the cache entry; for the
            // placeholder they stay null.
            numberText = contact.formattedNumber;
            labelText = contact.typeLabel;
        }
        // If the contact has no name but the call log row has a cached name, that name is shown
        // with a label built from the cached number type and label.
        displayName = contact.name;
        if(TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(cachedName))
        {
            displayName = cachedName;
            labelText = ContactExporter.getInstance().getTypeLabel(context, cachedNumberType, cachedNumberLabel).toString();
            numberText = callsView.formatNumber(context, number);
        }
        // With no name at all, the formatted number takes the name line, the number line is
        // cleared and the label is hidden.
        if(!TextUtils.isEmpty(displayName))
        {
            holder.nameView.setText(displayName);
            holder.numberView.setText(numberText);
            if(!TextUtils.isEmpty(labelText))
            {
                holder.labelView.setText(labelText);
                holder.labelView.setVisibility(View.VISIBLE);
            } else
            {
                holder.labelView.setVisibility(View.GONE);
            }
        } else
        {
            holder.nameView.setText(callsView.formatNumber(context, number));
            holder.numberView.setText("");
            holder.labelView.setVisibility(View.GONE);
        }
        // Relative time at minute resolution, abbreviated.
        holder.infoView.setText(DateUtils.getRelativeTimeSpanString(holder.date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        // Call types other than these three leave the icon unchanged.
        switch(holder.callType)
        {
        default:
            break;

        case CallLog.Calls.INCOMING_TYPE:
            holder.icon.setImageDrawable(incomingIcon);
            break;

        case CallLog.Calls.OUTGOING_TYPE:
            holder.icon.setImageDrawable(outgoingIcon);
            break;

        case CallLog.Calls.MISSED_TYPE:
            holder.icon.setImageDrawable(missedIcon);
            break;
        }
        // Only the first bind registers the pre-draw listener, on that row's view tree.
        if(preDrawListener == null)
        {
            reloadPending = true;
            preDrawListener = this;
            view.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    /**
     * Volatile because stopWorker writes it on the UI thread while run reads it on the worker
     * thread.
     */
    private volatile boolean stopRequested;
    /**
     * Set in bindView and cleared in onPreDraw.
     */
    private boolean reloadPending;
    final RecentCallsView callsView;
    private Thread worker;
    private boolean forceNonEmpty;
    private RecentCallsHandler handler;
    Map contactCache;
    private final LinkedList pendingLookups;
    /**
     * Becomes non-null once bindView has registered this adapter as the pre-draw listener.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Drawable incomingIcon;
    private Drawable outgoingIcon;
    private Drawable missedIcon;
}
