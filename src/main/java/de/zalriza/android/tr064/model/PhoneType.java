/*
 * Maps the phone book's number type text to a category that has a localized label, and back.
 * parseType reads the text, and getTypeName gives the lower-case name to write.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;

import de.zalriza.android.tr064.ResourceStringIds;

import java.util.Locale;

/**
 * Number categories; the lower-case names are the phone book's number type values.
 */
public enum PhoneType {
   HOME(ResourceStringIds.contact_number_home), WORK(ResourceStringIds.contact_number_work),
   MOBILE(ResourceStringIds.contact_number_mobile), INTERN(ResourceStringIds.contact_number_intern),
   OTHER(ResourceStringIds.contact_number_other), FIXEDLINE(ResourceStringIds.contact_number_fixedline),
   FAX_WORK(ResourceStringIds.contact_number_fax_work), FAX_HOME(ResourceStringIds.contact_number_fax_home),
   GVOICE(ResourceStringIds.contact_number_gvoice), PAGER(ResourceStringIds.contact_number_pager),
   MEMO(ResourceStringIds.contact_number_memo);

   /**
    * Android string resource id of the category's label.
    */
   private final int label;

   private PhoneType(final int label) {
      this.label = label;
   }

   public String getLabel(final Context context) {
      return context.getString(label);
   }

   /**
    * The type named by text in any case, or null for other text and null.
    */
   public static PhoneType parseType(final String text) {
      if (text != null) {
         // Linear search over all constants. For example, "Fax_Work" matches FAX_WORK because case
         // is ignored, but "faxwork" matches nothing because the underscore is part of the name.
         for (final PhoneType t : values()) {
            if (t.name().equalsIgnoreCase(text)) {
               return t;
            }
         }
      }
      // Unlike EmailType.parseType, unknown text gives null rather than OTHER, so callers must
      // check the result.
      return null;
   }

   public String getTypeName() {
      // Locale.US makes, for example, FAX_HOME give "fax_home" under every device locale.
      return name().toLowerCase(Locale.US);
   }
}
