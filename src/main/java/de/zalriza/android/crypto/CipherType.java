package de.zalriza.android.crypto;

/** This enum represents the cipher-type.  */
public enum CipherType {
    /** empty cipher type */
    NONE,

    /** legacy cipher type */
    LEGACY,

    /** android-keystore-provider cipher type */
    AKS
}
