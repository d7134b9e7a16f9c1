package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;

class BooleanResultRunnable
    implements Runnable
{

    BooleanResultRunnable(BooleanResultPoster booleanresultposter, String s, Boolean boolean1)
    {
        super();
        poster = booleanresultposter;
        udn = s;
        value = boolean1;
    }

    @Override
    public void run()
    {
        BoxInfo boxinfo = ComSettingsChecker.getSelectedBox();
        // Applies the value only while the reporting box is still the selected one; otherwise the
        // result is discarded.
        if(boxinfo != null && boxinfo.getUdn().equals(udn))
            poster.activity.setTamEnabled(value);
    }

    private final String udn;
    final BooleanResultPoster poster;
    private final Boolean value;
}
