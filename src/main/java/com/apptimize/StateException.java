/*
 * An unchecked exception that carries only a message and no cause.
 */
package com.apptimize;

class StateException extends RuntimeException {
    StateException(String message) {
        super(message);
    }
}
