/*
 * Checked exception holding one Operation in outer, set at construction.
 */
package com.apptimize;

class FailureException extends Exception {
    final Operation outer;

    private FailureException(Operation operation) {
        outer = operation;
    }
}
