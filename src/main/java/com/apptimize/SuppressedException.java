/*
 * An unchecked wrapper that carries only a cause.
 */
package com.apptimize;

// A failure to read or write a view property, reported and then passed over.
class SuppressedException extends RuntimeException {
    SuppressedException(Throwable cause) {
        super(cause);
    }
}
