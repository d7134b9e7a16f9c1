/*
 * Classifies exceptions as SSL or certificate failures and builds a user-facing message for them.
 * The certificate checks walk the cause chain, while the SSL check looks at the top exception
 * only.
 */
package de.zalriza.android.tr064.error;

import android.content.Context;
import android.text.TextUtils;

import de.zalriza.android.tr064.ResourceStringIds;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.net.ssl.SSLException;

public class SslException extends Tr064Exception {

  private static final long serialVersionUID = 5930264008537135850L;

  /**
   * Only exact classes count: SSLException or SslException itself, or a plain IOException whose
   * message contains ssl in any case. Subclasses and null give false.
   */
  public static boolean isSslError(Exception e) {
    boolean isSslError = false;
    if (e != null) {
      Class exClass = e.getClass();
      if (SSLException.class.equals(exClass) || SslException.class.equals(exClass)) {
        isSslError = true;
      } else if (IOException.class.equals(exClass)) {
        String msg = e.getMessage();
        if (!TextUtils.isEmpty(msg) && msg.toLowerCase(Locale.getDefault()).contains("ssl")) {
          isSslError = true;
        }
      }
    }
    return isSslError;
  }

  public static boolean hasCertificateError(Exception e) {
    return findCertificateException(e) != null;
  }

  /**
   * Returns the first CertificateException or subclass found from e down its causes, or null.
   */
  private static CertificateException findCertificateException(Exception e) {
    Throwable curr = e;
    while (curr != null) {
      Class currClass = curr.getClass();
      if (CertificateException.class.isAssignableFrom(currClass)) {
        return (CertificateException) curr;
      }
      curr = curr.getCause();
    }
    return null;
  }

  /**
   * Uses the certificate error's own message when one is in the cause chain, otherwise the
   * localized ssl_exeption_message string; context is read only in that fallback.
   */
  public static String describeError(Context context, Exception e) {
    String errorMsg = null;
    Throwable ce = findCertificateException(e);
    if (ce != null) {
      errorMsg = ce.getMessage();
    } else {
      errorMsg = context.getString(ResourceStringIds.ssl_exeption_message);
    }
    return errorMsg;
  }

  public SslException(Exception e) {
    super("SSL error.", e);
  }

}
