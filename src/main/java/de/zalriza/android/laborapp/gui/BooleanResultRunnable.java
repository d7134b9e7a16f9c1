/*
 * Runs on the handler's thread and passes the posted Boolean to the activity's setTamEnabled only
 * when ComSettingsChecker's currently selected box has the same udn as the box the result came
 * from. Results for another box, or results that arrive when no box is selected, are dropped.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;

class BooleanResultRunnable
    implements Runnable
{

    BooleanResultRunnable(BooleanResultPoster poster, String udn, Boolean value)
    {
        super();
        this.poster = poster;
        this.udn = udn;
        this.value = value;
    }

    @Override
    public void run()
    {
        BoxInfo selectedBox = ComSettingsChecker.getSelectedBox();
        if(selectedBox != null && selectedBox.getUdn().equals(udn))
            poster.activity.setTamEnabled(value);
    }

    private final String udn;
    final BooleanResultPoster poster;
    private final Boolean value;
}
