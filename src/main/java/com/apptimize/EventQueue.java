/*
 * Buffers events in memory and writes them in batches to storage obtained from a ResultProvider,
 * and create also schedules a PersistIfEnabledTask that runs repeatedly on the given scheduler.
 * Every method except stop first checks the SdkContext thread guard, and add, size and flush also
 * synchronize on the queue.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventQueue implements PendingFlusher {
    private final List<Event> pending = new LinkedList<Event>();
    private final ResultProvider storage;
    private SdkContext settings;
    private ScheduledFuture<?> flushTask;

    private EventQueue(ResultProvider storage, SdkContext settings) {
        this.storage = storage;
        this.settings = settings;
    }

    public static EventQueue create(ResultProvider storage, SdkContext settings, ScheduledExecutorService scheduler) {
        EventQueue persistentQueue = new EventQueue(storage, settings);
        // Fixed delay means the first run starts 2000 ms after creation and each later run 2000 ms
        // after the previous one ends, so runs never overlap.
        persistentQueue.flushTask = scheduler.scheduleWithFixedDelay(
                new PersistIfEnabledTask(settings, persistentQueue),
                2000,
                2000,
                TimeUnit.MILLISECONDS);
        return persistentQueue;
    }

    public synchronized void stop() {
        // Passing false lets a run already in progress finish instead of interrupting it; no later
        // runs start.
        flushTask.cancel(false);
    }

    public synchronized void add(Event event) {
        settings.getThreadGuard().verify();
        pending.add(event);
    }

    public synchronized int size() {
        settings.getThreadGuard().verify();
        return pending.size();
    }

    public synchronized void flush() {
        settings.getThreadGuard().verify();

        if (pending.isEmpty()) {
            return; // Don't open the lock if we don't have anything to write
        }

        // The batch write touches disk, so disk writes are allowed for this thread here and the
        // previous policy is restored in the finally below.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            ResultCallback lock = storage.getValue().getSettings();
            try {
                // setSuccessful is reached only if onEventsReady returns normally, while end runs
                // either way.
                lock.onEventsReady(pending);
                lock.setSuccessful();
            } finally {
                lock.end();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // Reached only when the write did not throw, so a failed write leaves the events queued
        // for the next flush.
        pending.clear();
    }

    public void drainTo(ResultCallback callback) {
        settings.getThreadGuard().verify();

        if(!pending.isEmpty()) {
            // Hands over the live list without clearing it, so the events stay queued after the
            // callback.
            callback.onEventsReady(pending);
        }
    }

    public void clear() {
        settings.getThreadGuard().verify();
        pending.clear();
    }
}
