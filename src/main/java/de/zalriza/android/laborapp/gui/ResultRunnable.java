/*
 * Runs on the handler's thread and passes the enabled flag to setVoipConfigEnabled only when the
 * currently selected box has the udn the change was reported for. A change for another box, or a
 * change that arrives when no box is selected, is dropped.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;

class ResultRunnable
    implements Runnable
{

    ResultRunnable(ResultPoster poster, String udn, boolean enabled)
    {
        super();
        this.poster = poster;
        this.udn = udn;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        BoxInfo boxinfo = ComSettingsChecker.getSelectedBox();
        if(boxinfo != null && boxinfo.getUdn().equals(udn))
            poster.activity.setVoipConfigEnabled(enabled);
    }

    private final boolean enabled;
    private final String udn;
    final ResultPoster poster;
}
