package de.zalriza.android.laborapp.gui;

/**
 * Identity interface for marking the activity's background tasks.
 */
interface AsyncTaskMarker
{
}
