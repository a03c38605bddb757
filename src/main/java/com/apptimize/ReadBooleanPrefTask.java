/*
 * Reads one boolean preference and publishes it through an AtomicReference, relaxing StrictMode
 * for the duration so the disk read is allowed on the running thread.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadBooleanPrefTask extends BaseTask {
    final ConfigLoader loader;
    /**
     * Receives the result as a boxed Boolean.
     */
    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;

    ReadBooleanPrefTask(ConfigLoader loader, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.loader = loader;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override public void run() {
        StrictMode.ThreadPolicy original = StrictMode.allowThreadDiskReads();
        try {
            // getBoolean returns defValue when the key is absent.
            value.set(loader.getPreferences(appContext).getBoolean(key, defValue));
        } finally {
            // Restoring the policy in finally puts the original back even if the read throws.
            StrictMode.setThreadPolicy(original);
        }
    }
}
