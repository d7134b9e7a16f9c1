package de.zalriza.android.tr064.error;

/**
 * Base exception for all tr-064 related errors.
 */
public class Tr064Exception extends RuntimeException {

  /**
   * Unchecked, so subclasses propagate without throws clauses. Changing this id breaks reading
   * instances serialized earlier.
   */
  private static final long serialVersionUID = 632362172265915450L;

  /**
   * Constructs a new instance of this class with no message and no cause.
   */
  public Tr064Exception() {
  }

  /**
   * Constructs a new instance of this class with a specific message.
   * 
   * @param message The message of this exception.
   */
  public Tr064Exception(String message) {
    super(message);
  }

  /**
   * Constructs a new instance of this class with a specific message and cause.
   * 
   * @param message The message of this exception.
   * @param cause The cause of this exception.
   */
  public Tr064Exception(String message, Throwable cause) {
    super(message, cause);
  }

}
