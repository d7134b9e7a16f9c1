package de.zalriza.android.tr064.model;

/**
 * This enumeration represents the possible states of a wlan hybrid mode.
 */
public enum WLANHybridState {
    /** WLAN Hybrid Mode is disabled */
    disabled,
    /** WLAN Hybrid Mode is set to hybrid */
    hybrid,
    /** WLAN Hybrid Mode is set to exclusive */
    exclusive
}
