/*
 * Orders Contact objects by name for sorting, ignoring case; compare casts both arguments to
 * Contact and delegates to compareByName.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.tr064.model.Contact;

import java.util.Comparator;

class ContactNameComparator implements Comparator
{
    final PhoneBookActivity activity;

  ContactNameComparator(PhoneBookActivity activity)
  {
    this.activity = activity;
  }

/* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object object1, Object object2)
    {
        // A non-Contact argument fails here with ClassCastException.
        return compareByName((Contact)object1, (Contact)object2);
    }
    
    /**
     * A null name on either side throws NullPointerException.
     */
    public int compareByName(Contact lhs, Contact rhs)
    {
        //Comparison by name, ignoring case
        return    lhs.getName().compareToIgnoreCase(
               rhs.getName()   );
    }

}
