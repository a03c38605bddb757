/*
 * Thin static wrappers over android.util.Log, with several aliases for each level. verbose,
 * logVerbose, trace and detail go to Log.v; d, debug, logDebug and log go to Log.d; i, info,
 * notice and similar names go to Log.i; warn, warning and similar names go to Log.w; e, error,
 * exception, report, severe and similar names go to Log.e; wtf goes to Log.wtf. Aliases at the
 * same level behave identically, so picking one changes only how the call reads. Overloads that
 * take a Throwable pass it on, so its stack trace is logged too.
 */
package com.apptimize;

import android.util.Log;

class Logger {
    /**
     * Every method is static, so an instance adds nothing.
     */
    Logger() {
    }

    static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void detail(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void log(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    static void debugWithCause(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void notice(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void notice(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    static void logNotice(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs at info level, not at warn or error.
     */
    static void logPackageNotFound(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Behaves exactly like warn; it uses no separate channel or tag.
     */
    static void userWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void logWarning(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    static void warnWithCause(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void errorWithCause(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void report(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void logThrowable(LogCategory category, String msg, Throwable t) {
        // The tag is the category's enum name, for example GENERAL, rather than a tag supplied by
        // the caller.
        Log.e(category.name(), msg, t);
    }

    static void severe(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void wtf(String tag, String msg) {
        // Log.wtf reports a condition that should never occur; depending on system settings it can
        // end the process.
        Log.wtf(tag, msg);
    }
}
