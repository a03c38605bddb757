/*
 * A PrefsEditor that puts its one string value under a fixed key into the editor it is given. It
 * calls neither apply nor commit itself.
 */
package com.apptimize;

import android.content.SharedPreferences;

// Stores one string in the preferences.
class StringValueCallback implements PrefsEditor {
    // Hidden key: empty at run time.
    private static final String key = "";
    final String value;

    StringValueCallback(String value) {
        this.value = value;
    }

    @Override
    public void applyTo(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
