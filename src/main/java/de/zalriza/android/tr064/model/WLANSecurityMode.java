package de.zalriza.android.tr064.model;

/**
 * WLAN security modes.
 */

public enum WLANSecurityMode {
    /** When no security mode is set. */
    None,

    /** When the WPA and 11i security mode is set. */
    WPAand11i
}
