/*
 * Lets one list show numbers, e-mail addresses and paths alike; labels and display values take a
 * Context so implementations can use localized resources.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;

/**
 * One entry of a contact or call detail list: a number, an e-mail address or a download path.
 */
public interface ContactEntry {
   /**
    * The number, address or path itself.
    */
   String getValue();

   String getLabel(Context context);

   /**
    * What the entry's action goes to, shown under its label.
    */
   String getTarget();

   String getDisplayValue(Context context);
}
