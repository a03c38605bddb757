/*
 * Unchecked exception subtype that adds only the default constructor.
 */
package com.apptimize;

public class DefaultApptimizeException extends ApptimizeRuntimeException {
}
