package com.apptimize;

import android.util.Log;

final class SdkLog {
    private SdkLog() {
    }

    static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void severe(String tag, String msg, Throwable t) {
        Log.wtf(tag, msg, t);
    }

    static void critical(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
