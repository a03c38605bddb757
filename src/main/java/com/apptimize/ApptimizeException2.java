/*
 * Unchecked exception that carries only a message, passed straight to RuntimeException.
 */
package com.apptimize;

public class ApptimizeException2 extends RuntimeException {
    public ApptimizeException2(String message) {
        super(message);
    }
}
