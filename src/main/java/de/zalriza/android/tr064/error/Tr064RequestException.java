/*
 * Subtype of Tr064Exception that carries only a message and, optionally, the exception that caused
 * it.
 */
package de.zalriza.android.tr064.error;

public class Tr064RequestException extends Tr064Exception {

  private static final long serialVersionUID = 1324993075772323917L;

  public Tr064RequestException(String message) {
    super(message);
  }

  public Tr064RequestException(String message, Exception cause) {
    super(message, cause);
  }

}
