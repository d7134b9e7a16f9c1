/*
 * Connection settings read by every request: host, port per transport, login, key material, and
 * flags that decide SSL use, the remote /tr064 path prefix and the rewriting of download URL
 * hosts.
 */
package de.zalriza.android.tr064.soap;

import java.security.KeyStore;

public interface SoapCredentials {

    /**
     * Returns true if SSL should not be used.
     */
    boolean isSslDisabled();

    int getPort(boolean useSsl);

    /**
     * Determines if the connection is remote.
     */
    boolean isRemote();

    String getHost();

    String getUsername();

    String getPassword();

    KeyStore getKeyStore();

    boolean isTrustAll();

    /**
     * Gibt an, ob ein potentiell gefixter Download-Link verwendet werden soll.
     */
    public boolean shouldFixDownloadUrl();
}
