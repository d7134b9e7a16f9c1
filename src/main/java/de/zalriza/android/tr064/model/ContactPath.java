/*
 * Wraps a download path and its kind as a ContactEntry. The path serves as both the value and the
 * target, and the display text is only the localized label for the kind.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;

import de.zalriza.android.tr064.ResourceStringIds;

/**
 * The download path of a call's answering machine message or fax.
 */
public class ContactPath implements ContactEntry {

   protected final String path;
   protected final ContactPathType type;

   public ContactPath(final String path, final ContactPathType type) {
      // Null becomes "", so getValue and getTarget never return null.
      this.path = (path != null) ? path : "";
      this.type = type;
   }

   @Override
   public String getValue() {
      return path;
   }

   @Override
   public String getLabel(final Context context) {
      // Any type other than FAX gets the answering machine label, including a null type.
      return context.getString(type == ContactPathType.FAX ? ResourceStringIds.contact_path_fax : ResourceStringIds.contact_path_tam);
   }

   @Override
   public String getTarget() {
      return path;
   }

   @Override
   public String getDisplayValue(final Context context) {
      return getLabel(context);
   }
}
