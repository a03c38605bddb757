/*
 * Opens one named private preferences file for the app on first use and keeps it.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

// A named preferences file of the app, read from disk once at start.
class DataStore {
    private final Context context;

    private final String name;

    private SharedPreferences preferences;

    DataStore(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Returns this same instance.
     */
    DataStore getStorage() {
        return this;
    }

    /**
     * Synchronized so that the file is opened only once, by whichever caller comes first.
     */
    synchronized SharedPreferences load() {
        if (this.preferences == null) {
            this.preferences = this.context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
            // The result of getAll is discarded; the call forces the file to be read now rather
            // than on a later first lookup.
            this.preferences.getAll();
        }
        return this.preferences;
    }
}
