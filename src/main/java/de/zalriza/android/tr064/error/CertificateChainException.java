/*
 * Carries the certificate chain that failed a check alongside the certificate error, and recovers
 * that chain from any exception whose cause chain contains one.
 */
package de.zalriza.android.tr064.error;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Carries a chain of {@link X509Certificate certificates}.
 */
public class CertificateChainException extends CertificateException {

  private static final long serialVersionUID = -3810837579425797540L;

  private X509Certificate[] mChain;

  public CertificateChainException(X509Certificate[] chain, CertificateException cause) {
    super(cause.getMessage(), cause);
    mChain = chain;
  }

  /**
   * Returns the chain of the first CertificateChainException or subclass in e's cause chain, or
   * null when e is null or none is found.
   */
  public static X509Certificate[] getChain(Exception e) {
    Throwable curr = e;
    while (curr != null) {
      Class currClass = curr.getClass();
      if (CertificateChainException.class.isAssignableFrom(currClass)) {
        return ((CertificateChainException) curr).mChain;
      }
      curr = curr.getCause();
    }
    return null;
  }

}
