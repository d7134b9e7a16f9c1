/*
 * Hashes the certificate's DER encoding with SHA-1 and writes each byte as two upper-case hex
 * digits with a colon between bytes, so the 20-byte digest gives 59 characters.
 */
package de.zalriza.android.tr064.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Fingerprint of a certificate as shown to the user: upper-case hex bytes separated by colons.
 */
public class CertificateFingerprint {
    public static String sha1(X509Certificate certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking with 0xff makes negative bytes print as two digits, e.g. byte -1 gives
                // FF.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
