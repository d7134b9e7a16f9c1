/*
 * Holds one answering machine's index, name and two flags. The index is fixed at construction, and
 * the rest is filled through setters afterwards.
 */
package de.zalriza.android.tr064.model;

/**
 * State of one answering machine of the box (TAM GetInfo).
 */
public class TamInfo {

   /**
    * Identifies which answering machine of the box this object describes; it cannot change after
    * construction.
    */
   protected final int index;
   protected String name = "";
   protected boolean enabled = false;
   protected boolean active = false;

   public TamInfo(final int index) {
      this.index = index;
   }

   public int getIndex() {
      return index;
   }

   public String getName() {
      return name;
   }

   public void setName(final String name) {
      // Null becomes "", so getName never returns null.
      this.name = (name != null) ? name : "";
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(final boolean enabled) {
      this.enabled = enabled;
   }

   public void setActive(final boolean active) {
      this.active = active;
   }
}
