/*
 * SuppressedException subtype that only wraps a cause.
 */
package com.apptimize;

// A property failure that is only reported when verbose.
class IgnorableException extends SuppressedException {
    IgnorableException(Throwable cause) {
        super(cause);
    }
}
