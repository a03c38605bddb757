/*
 * Unchecked exception that carries only a message and no wrapped cause.
 */
package com.apptimize;

class MetaDataException extends RuntimeException {
    MetaDataException(String message) {
        super(message);
    }
}
