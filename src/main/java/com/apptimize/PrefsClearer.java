/*
 * A PrefsEditor whose applyTo marks every preference for removal on the editor. The removal takes
 * effect when the editor is committed or applied.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PrefsClearer implements PrefsEditor {
    final ConfigLoader configLoader;

    PrefsClearer(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    @Override
    public void applyTo(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
