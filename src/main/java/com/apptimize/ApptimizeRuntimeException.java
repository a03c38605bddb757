/*
 * Unchecked exception that can be thrown bare or wrapping an underlying cause.
 */
package com.apptimize;

public class ApptimizeRuntimeException extends RuntimeException {
    public ApptimizeRuntimeException() {
        super();
    }

    public ApptimizeRuntimeException(final Throwable cause) {
        super(cause);
    }
}
