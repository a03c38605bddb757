/*
 * Writes trace-level log lines under this class's simple name. The second form appends only the
 * number of variants to the message, not the variants themselves.
 */
package com.apptimize;

import java.util.List;

final class Trace {
    private static final String TAG = Trace.class.getSimpleName();

    private Trace() {
    }

    static void record(String message) {
        Logger.trace(TAG, message);
    }

    static void record(String message, List<Flags> variants) {
        Logger.trace(TAG, message + variants.size());
    }
}
