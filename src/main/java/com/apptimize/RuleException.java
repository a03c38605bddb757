/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.apptimize;

class RuleException extends RuntimeException {
    RuleException(String message) {
        super(message);
    }
}
