/*
 * Plain holder for the contact-lookup results of one number, with public fields read and written
 * directly; unset strings are null and numberType is -1.
 */
package de.zalriza.android.laborapp.gui;

final class CachedContactInfo {
    /**
     * One mutable instance shared by all callers, cached for a number until its contact lookup has
     * run. Fields start null, and numberType starts at -1.
     */
    public static CachedContactInfo placeholder=new CachedContactInfo();
    
    public String name=null;
    public int numberType=-1;
    public String numberLabel=null;
    public String number=null;
    public String typeLabel=null;
    public String formattedNumber=null;
}
