package de.zalriza.android.laborapp.gui;

final class PhoneCallSelection {
    /**
     * One mutable instance shared by all callers. Fields start null, and selectedType starts at
     * -1.
     */
    public static PhoneCallSelection instance=new PhoneCallSelection();
    
    public String selectedNumber=null;
    public int selectedType=-1;
    public String selectedName=null;
    public String selectedPhone=null;
    public String selectedPhoneType=null;
    public String selectedLabel=null;
}
