/*
 * Holds one alias, INVALID_VARIABLE, equal to ErrorCode.VALUE_MISMATCH; never instantiated.
 */
package com.apptimize;

final class ErrorType {
    static final ErrorCode INVALID_VARIABLE = ErrorCode.VALUE_MISMATCH;

    private ErrorType() {
    }
}
