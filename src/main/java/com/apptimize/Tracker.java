/*
 * A lazily created, process-wide holder of one started HandlerThread, whose looper callers use to
 * run work. getInstance creates it on the first call, under the class lock, so two threads cannot
 * make two.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

// Owns the thread on which the bridge receives the service's replies.
final class Tracker {
    private static Tracker instance;
    private final HandlerThread thread = new HandlerThread(Tracker.class.getSimpleName());

    /**
     * The thread starts here, so getLooper always asks a live thread and waits for its looper
     * rather than getting null.
     */
    private Tracker() {
        thread.start();
    }

    static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
