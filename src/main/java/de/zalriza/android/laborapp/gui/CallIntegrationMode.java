/*
 * Lists the call integration modes that are stored as preference strings and maps a stored string
 * back to a mode.
 */
package de.zalriza.android.laborapp.gui;

enum CallIntegrationMode
{
    DEFAULT, HTC_ASK, HTC_AUTO;

    public static CallIntegrationMode fromPreferenceValue(String name)
    {
        CallIntegrationMode mode;
        // valueOf throws for null or an unknown name, and both fall back to DEFAULT: "HTC_AUTO"
        // gives HTC_AUTO, while "foo" gives DEFAULT.
        try
        {
            mode = valueOf(name);
        }
        catch(Exception exception)
        {
            mode = DEFAULT;
        }
        return mode;
    }

}
