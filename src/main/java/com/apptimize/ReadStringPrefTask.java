/*
 * Reads one string preference into an AtomicReference, relaxing StrictMode while the preferences
 * are read.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadStringPrefTask extends BaseTask {
    final ConfigLoader loader;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;

    ReadStringPrefTask(ConfigLoader loader, AtomicReference value, Context appContext, String key, String defValue) {
        this.loader = loader;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override public void run() {
        // allowThreadDiskWrites lifts both the disk write and disk read checks, so the read below
        // is allowed.
        StrictMode.ThreadPolicy original = StrictMode.allowThreadDiskWrites();
        try {
            // getString returns defValue, which may be null, when the key is absent.
            value.set(loader.getPreferences(appContext).getString(key, defValue));
        } finally {
            // The finally block restores the original policy even if the read throws.
            StrictMode.setThreadPolicy(original);
        }
    }
}
