package de.zalriza.android.laborapp.gui;

// marks the request handlers whose failures are reported by the activity
interface ErrorAware
{
}
