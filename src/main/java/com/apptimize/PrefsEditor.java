/*
 * Callback given both the SharedPreferences and an Editor for them.
 */
package com.apptimize;

import android.content.SharedPreferences;

interface PrefsEditor {
    void applyTo(SharedPreferences prefs, SharedPreferences.Editor editor);
}
