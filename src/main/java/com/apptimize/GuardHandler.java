/*
 * Static-only helper whose single entry point logs a warning under the class's simple name; the
 * private constructor prevents instances.
 */
package com.apptimize;

// Called when the guard was switched on while a lifecycle listener ran.
final class GuardHandler {
    private static final String TAG = GuardHandler.class.getSimpleName();

    private GuardHandler() {
    }

    static void onGuardEnabled() {
        Logger.warn(TAG, "guard enabled during a lifecycle callback");
    }
}
