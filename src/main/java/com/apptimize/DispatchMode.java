/*
 * Three dispatch settings, ENABLED, DISABLED and MAIN_THREAD, with no data attached.
 */
package com.apptimize;

enum DispatchMode {
    ENABLED,
    DISABLED,
    MAIN_THREAD
}
