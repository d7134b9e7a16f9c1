package de.zalriza.android.laborapp.gui;

enum CallIntegrationMode
{
    DEFAULT, HTC_ASK, HTC_AUTO;

    /**
     * A null or unknown name falls back to DEFAULT instead of throwing.
     */
    public static CallIntegrationMode fromPreferenceValue(String s)
    {
        CallIntegrationMode callintegrationmode;
        try
        {
            callintegrationmode = valueOf(s);
        }
        catch(Exception exception)
        {
            callintegrationmode = DEFAULT;
        }
        return callintegrationmode;
    }

}
