/*
 * severe logs the throwable through Log.wtf directly, while critical goes through the inherited
 * wtf with no throwable.
 */
package com.apptimize;

import android.util.Log;

// The library's log under the name that the core uses: Logger's helpers, and its two forms of a severe report.
class SdkLog extends Logger {
    static void severe(String tag, String msg, Throwable t) {
        Log.wtf(tag, msg, t);
    }

    static void critical(String tag, String msg) {
        wtf(tag, msg);
    }
}
