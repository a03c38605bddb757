/*
 * Writes verbose log lines under this class's simple name, appending a space and then either a
 * view's string form or an action's payload.
 */
package com.apptimize;

import android.view.View;

final class Logger2 {
    private static final String TAG = Logger2.class.getSimpleName();

    private Logger2() {
    }

    static void log(String message) {
        Logger.verbose(TAG, message);
    }

    static void logView(String message, View view) {
        Logger.verbose(TAG, message + " " + view);
    }

    static void logItem(String message, Action action) {
        // action must not be null, because getPayload is called on it; a null view in logView
        // simply prints as null.
        Logger.verbose(TAG, message + " " + action.getPayload());
    }
}
