/*
 * Holds one alias, STATE_ERROR, equal to ErrorCode.VALUE_MISMATCH; never instantiated.
 */
package com.apptimize;

final class ErrorKind {
    // a state that could not be read or sent between processes
    static final ErrorCode STATE_ERROR = ErrorCode.VALUE_MISMATCH;

    private ErrorKind() {
    }
}
