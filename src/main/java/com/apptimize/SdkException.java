/*
 * Checked exception that carries only a message, with no cause.
 */
package com.apptimize;

public class SdkException extends Exception {

  private static final long serialVersionUID = -2067110583615592536L;

  public SdkException(String message) {
    super(message);
  }
}
