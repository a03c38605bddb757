/*
 * A static unit conversion. For example, 90 seconds gives 90000 milliseconds, and a value too
 * large saturates at Long.MAX_VALUE instead of overflowing.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

final class TimeUtils {
    private TimeUtils() {
    }

    // A timestamp in seconds, as the settings carry it, in milliseconds.
    static long toMillis(long seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }
}
