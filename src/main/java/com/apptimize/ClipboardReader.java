/*
 * Reads the system clipboard's primary clip on a separate thread and publishes it through an
 * atomic reference supplied by whoever starts the thread, so that caller can read the clip once
 * the thread has finished.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

// Reads the primary clip on its own thread into the given reference.
class ClipboardReader extends Thread {
    final Context context;
    final AtomicReference<ClipData> result;

    ClipboardReader(Context context, AtomicReference<ClipData> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service the reference is left untouched and keeps whatever value it
        // held before.
        if (manager != null) {
            result.set(manager.getPrimaryClip());
        }
    }
}
