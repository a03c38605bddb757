/*
 * A callback run when settings change; it passes no details about the change.
 */
package com.apptimize;

interface SettingsListener {
    void onSettingsChanged();
}
