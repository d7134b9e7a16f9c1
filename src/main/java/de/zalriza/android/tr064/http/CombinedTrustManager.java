/*
 * Decides whether a TLS server's certificate chain is accepted by asking two X509TrustManagers
 * from the same TrustManagerFactory algorithm. One is built from the platform's default CAs and
 * one from a caller-supplied KeyStore. checkServerTrusted tries the platform manager first, then
 * the KeyStore manager. If both reject the chain, only the leaf certificate's validity period is
 * checked; the chain is then either refused with CertificateChainException, carrying the chain and
 * the cause, or accepted when failOnUntrusted is false. getAcceptedIssuers joins both managers'
 * issuer lists.
 */
package de.zalriza.android.tr064.http;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import de.zalriza.android.tr064.error.CertificateChainException;

public class CombinedTrustManager implements X509TrustManager {
    /**
     * Stays null when loading the platform manager fails in the constructor; checkServerTrusted
     * and getAcceptedIssuers then use keyStoreTrustManager alone.
     */
    private X509TrustManager systemTrustManager = null;
    private X509TrustManager keyStoreTrustManager = null;
    /**
     * When false, a chain rejected by both managers is still accepted, as long as its leaf
     * certificate is within its validity dates.
     */
    private boolean throwOnUntrusted = true;
    
    public CombinedTrustManager(KeyStore trustedCertsKeyStore, boolean failOnUntrusted) throws KeyStoreException, NoSuchAlgorithmException {
        try {
            // A null KeyStore makes TrustManagerFactory.init use the platform's default trusted
            // CAs; a failure is only logged, so the KeyStore manager can still decide.
            this.systemTrustManager = loadTrustManager(null);
        } catch (Exception ex) {
            Log.w("SoapTrustManager", "Failed to get trust manager for checking with CAs known by Android.", ex);
        }
        
        // Unlike the platform manager, a failure here leaves the constructor, so every instance
        // has a keyStoreTrustManager.
        this.keyStoreTrustManager = loadTrustManager(trustedCertsKeyStore);
        this.throwOnUntrusted = failOnUntrusted;
    }
    
    /**
     * Returns the first X509TrustManager the default-algorithm factory yields for the KeyStore,
     * where null means platform defaults; throws NoSuchAlgorithmException if there is none.
     */
    private X509TrustManager loadTrustManager(KeyStore trustedCertsKeyStore) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());                    
        factory.init(trustedCertsKeyStore);
        
        TrustManager[] trustManagers = factory.getTrustManagers();
        for (int i = 0, c = trustManagers.length; i < c; ++i) {
            if (X509TrustManager.class.isAssignableFrom(trustManagers[i].getClass())) {
                return (X509TrustManager)trustManagers[i];
            }
        }
        
        throw new NoSuchAlgorithmException("No X509TrustManager for " + TrustManagerFactory.getDefaultAlgorithm());
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] certificateChain, String authType) throws CertificateException {
        this.systemTrustManager.checkClientTrusted(certificateChain, authType);
    }
    
    @Override
    public void checkServerTrusted(X509Certificate[] certificateChain, String authType) throws CertificateException {
        CertificateException chainEx = null;
        
        // Any failure of the platform check, including runtime errors, is swallowed so the
        // KeyStore manager still gets a chance; success returns at once.
        if (this.systemTrustManager != null) {
            try {
                this.systemTrustManager.checkServerTrusted(certificateChain, authType);
                return;
            } catch (Throwable ignored) {
            }
        }
        
        try {
            this.keyStoreTrustManager.checkServerTrusted(certificateChain, authType);
            return;
        } catch (CertificateException e) {
            // Forward to check validity below
            chainEx = e;
            
            // A null chain has no leaf to check validity on, so the rejection is rethrown
            // immediately.
            if (certificateChain == null) {
                Log.d("SoapTrustManager", "checkServerTrusted: invalid or not trusted (" + e.getClass().getName() + ")");
                throw e;
            }
        } catch (Throwable ex) {
            // Forward to check validity below
            chainEx = new CertificateException("Failed to check certificate.", ex);
            
            // Non-certificate failures are wrapped so callers always see a CertificateException.
            if (certificateChain == null) {
                Log.d("SoapTrustManager", "checkServerTrusted: Failed to check certificate (" + ex.getClass().getName() + ")");
                throw chainEx;
            }
        }
        
        try {
            // Only the leaf at index 0 is checked against its notBefore and notAfter dates, so an
            // expired chain is refused even when failOnUntrusted is false; an empty array fails
            // here and is wrapped by the Throwable branch.
            certificateChain[0].checkValidity();
        } catch (CertificateException ex) {
            Log.d("SoapTrustManager", "checkServerTrusted: invalid (" + ex.getClass().getName() + ")");
            throw ex;
        } catch (Throwable ex) {
            Log.d("SoapTrustManager", "checkServerTrusted: Failed to validate or verify certificate (" + ex.getClass().getName() + ")");
            throw new CertificateException("Failed to validate or verify certificate.", ex);
        }
        
        // The certificate is not trusted by either TrustManager: it is
        // reported only if requested, otherwise it is accepted (not secure).
        if (this.throwOnUntrusted) {
            // Carries the rejected chain plus the KeyStore manager's rejection cause.
            throw new CertificateChainException(certificateChain, chainEx);
        }
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Platform CAs come first, then KeyStore certificates; with 150 system and 2 custom
        // issuers the result has 152 entries, the custom ones at indices 150 and 151.
        X509Certificate[] retval = this.keyStoreTrustManager.getAcceptedIssuers();
        
        if (this.systemTrustManager != null) {
            X509Certificate[] systemCAs = this.systemTrustManager.getAcceptedIssuers();
            
            X509Certificate[] retvalAll = new X509Certificate[systemCAs.length + retval.length];
            
            System.arraycopy(systemCAs, 0, retvalAll, 0, systemCAs.length);
            System.arraycopy(retval, 0, retvalAll, systemCAs.length, retval.length);
            
            retval = retvalAll;
        }
        
        return retval;
    }
}
