/*
 * Maps each line kind to a display string resource; UNSPECIFIED carries 0 as a no-label marker,
 * which getDisplayName tests before looking up a string.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;

import de.zalriza.android.tr064.ResourceStringIds;

/**
 * The own line a call used, taken from the number prefix (see Call.getPort).
 */
public enum ConnectionType {
   UNSPECIFIED(0), FIXEDLINE(ResourceStringIds.externport_fixedline), SIP(ResourceStringIds.externport_sip),
   MOBILE(ResourceStringIds.externport_mobile);

   private final int label;

   private ConnectionType(final int label) {
      this.label = label;
   }

   /**
    * UNSPECIFIED gives "".
    */
   public String getDisplayName(final Context context) {
      return (label != 0) ? context.getString(label) : "";
   }
}
