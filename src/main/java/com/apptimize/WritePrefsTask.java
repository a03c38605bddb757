/*
 * Applies a PrefsEditor's changes to the loader's SharedPreferences and commits them
 * synchronously, with StrictMode relaxed for disk writes during the edit and commit.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class WritePrefsTask extends BaseTask {
    final ConfigLoader loader;
    final PrefsEditor modifier;
    final Context appContext;

    WritePrefsTask(ConfigLoader loader, Context appContext, PrefsEditor modifier) {
        this.loader = loader;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override public void run() {
        // Fetched before the policy is relaxed, so any disk access inside getPreferences is still
        // checked by StrictMode.
        SharedPreferences prefs = loader.getPreferences(appContext);
        StrictMode.ThreadPolicy original = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            modifier.applyTo(prefs, editor);
            // commit writes synchronously and returns a success flag, which is not checked here.
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(original);
        }
    }
}
