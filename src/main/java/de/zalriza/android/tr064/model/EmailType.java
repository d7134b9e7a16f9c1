/*
 * Maps the phone book's e-mail classifier text to one of three categories, each holding the string
 * resource id of its localized label.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;

import de.zalriza.android.tr064.ResourceStringIds;

import java.util.Locale;

/**
 * E-mail categories; the lower-case names are the phone book's classifier values. ContactEmail
 * parcels the ordinal, so the order must not change.
 */
public enum EmailType {
   PRIVATE(ResourceStringIds.contact_email_private), BUSINESS(ResourceStringIds.contact_email_business),
   OTHER(ResourceStringIds.contact_email_other);

   /**
    * An Android string resource id, resolved again on each getLabel call.
    */
   private final int label;

   private EmailType(final int label) {
      this.label = label;
   }

   public String getLabel(final Context context) {
      return context.getString(label);
   }

   /**
    * "private" and "business" in any case give their type; anything else, null included, gives
    * OTHER.
    */
   public static EmailType parseType(final String classifier) {
      if (classifier != null) {
         // Locale.US makes lower-casing the same on every device; under a Turkish locale,
         // "PRIVATE" would lower to a dotless ı and never match "private".
         final String lower = classifier.toLowerCase(Locale.US);
         if (lower.equals("private")) {
            return PRIVATE;
         }
         if (lower.equals("business")) {
            return BUSINESS;
         }
      }
      return OTHER;
   }
}
