/*
 * Each constant pairs an icon resource with a label resource from the library's id tables, looked
 * up through a Context on demand. The active kinds reuse the icon and label of their finished
 * counterparts, so only the constant itself tells them apart.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.zalriza.android.tr064.CallIconIds;
import de.zalriza.android.tr064.ResourceStringIds;

/**
 * Kind of a call list entry. Call parcels the ordinal, so the order must not change.
 */
public enum CallType {
   /**
    * Label 0 marks no label; getLabel checks for it instead of looking up resource 0.
    */
   UNSPECIFIED(CallIconIds.call_unspecified, 0),
   INCOMING(CallIconIds.call_incoming, ResourceStringIds.call_log_incoming),
   MISSED(CallIconIds.call_missed, ResourceStringIds.call_log_missed),
   OUTGOING(CallIconIds.call_outgoing, ResourceStringIds.call_log_outgoing),
   ACTIVE_INCOMING(CallIconIds.call_incoming, ResourceStringIds.call_log_incoming),
   REJECTED(CallIconIds.call_rejected, ResourceStringIds.call_log_rejected),
   ACTIVE_OUTGOING(CallIconIds.call_outgoing, ResourceStringIds.call_log_outgoing);

   private final int icon;
   private final int label;

   private CallType(final int icon, final int label) {
      this.icon = icon;
      this.label = label;
   }

   public Drawable getIcon(final Context context) {
      return context.getResources().getDrawable(icon);
   }

   /**
    * UNSPECIFIED has no label and gives "".
    */
   public String getLabel(final Context context) {
      return (label != 0) ? context.getString(label) : "";
   }
}
