/*
 * Sends debug messages under one tag; printWithId appends the id with no separator, so "id " plus
 * 42 logs "id 42".
 */
package com.apptimize;

final class DiagnosticLog {
    private static final String TAG = DiagnosticLog.class.getSimpleName();

    private DiagnosticLog() {
    }

    static void print(String message) {
        Logger.debug(TAG, message);
    }

    static void printWithId(String message, long id) {
        Logger.debug(TAG, message + id);
    }
}
