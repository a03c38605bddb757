/*
 * Process-wide access to the SDK's private preferences file. The file is opened lazily with the
 * application context, and reads and edits are delegated to tasks that run immediately on the
 * caller's thread.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

// The SDK's shared preferences: reads and edits run as tasks on the calling thread.
final class ConfigLoader {
    /**
     * One shared instance, so the preferences are opened once per process.
     */
    private static final ConfigLoader instance = new ConfigLoader();
    private static final String PREFS_NAME = ConfigLoader.class.getName();
    private SharedPreferences preferences;

    static ConfigLoader getInstance() {
        return instance;
    }

    void initialize(Context context) {
        getPreferences(context);
    }

    /**
     * Synchronized so that two threads cannot both open the file. The first caller's context
     * decides it, and later contexts are ignored.
     */
    synchronized SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    String getString(Context context, String key, String defValue) {
        AtomicReference<String> value = new AtomicReference<String>();
        // The task writes its result into the reference; value is read after run returns on this
        // same thread.
        new ReadStringPrefTask(this, value, context, key, defValue).run();
        return value.get();
    }

    void putString(Context context, final String key, final String value) {
        // The anonymous editor captures key and value and puts that one string when the write task
        // applies it.
        edit(context, new PrefsEditor() {
            @Override
            public void applyTo(SharedPreferences prefs, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    void edit(Context context, PrefsEditor editor) {
        new WritePrefsTask(this, context, editor).run();
    }
}
