/*
 * Builds DefaultHttpClients for HTTPS access. createSslClient takes a plain client from
 * HttpClientFactory and registers an https scheme on the given port, backed by SslSocketFactory.
 * createAuthenticatedClient also sets the user's credentials for any scope and a preference for
 * Digest over Basic authentication. The five-argument overload passes a timeout of 0, so no
 * explicit timeout is set.
 */
package de.zalriza.android.tr064.http;

import android.util.Log;

import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * -----------------------------------<br>
 * Helpers for setting Authentication and SSL options<br>
 * -----------------------------------<br>
 *
 */
public class SoapHttpClientFactory {
    /**
     * Order matters: the list is handed to the http.auth.scheme-pref parameter, so Digest is tried
     * before Basic when a server offers both.
     */
    private static final ArrayList authSchemes = new ArrayList(2);
    
    static {
        authSchemes.add("Digest");
        authSchemes.add("Basic");
    }
    
    public static DefaultHttpClient createAuthenticatedClient(int sslPort, String user, String password, KeyStore keyStore, boolean failOnUntrusted) {
        return createAuthenticatedClient(sslPort, user, password, keyStore, failOnUntrusted, 0);
    }
    
    public static DefaultHttpClient createAuthenticatedClient(int sslPort, String user, String password, KeyStore keyStore, boolean failOnUntrusted, int timeoutMilliseconds) {
        DefaultHttpClient client = createSslClient(sslPort, keyStore, failOnUntrusted, timeoutMilliseconds);
        client.getParams().setParameter("http.auth.scheme-pref", authSchemes);
        // AuthScope.ANY applies these credentials to every host, port and realm the client
        // contacts.
        client.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY), new UsernamePasswordCredentials(user, password));
        
        return client;
    }
    
    public static DefaultHttpClient createSslClient(int sslPort, KeyStore keyStore, boolean failOnUntrusted, int timeoutMilliseconds) {
        DefaultHttpClient client = HttpClientFactory.createClient(timeoutMilliseconds);
        
        try {
            Scheme scheme = new Scheme("https", SslSocketFactory.create(keyStore, failOnUntrusted), sslPort);
            client.getConnectionManager().getSchemeRegistry().register(scheme);
        } catch (Exception ex) {
            // A failure is only logged and the client is still returned, just without this https
            // registration.
            Log.e("SoapSSLClientFactory", "Failed to register HTTPS scheme with HTTP client.", ex);
        }
        
        return client;
    }
}
