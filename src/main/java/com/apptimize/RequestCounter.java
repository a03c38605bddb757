/*
 * Each round snapshots mCounter, posts a CounterIncrementTask to the main looper, sleeps timeoutMs
 * and compares. Both cancel and interrupt end the loop, and the check after sleeping keeps a
 * cancelled watchdog from reporting.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;

// Watchdog thread: posts a counter tick to the main thread and, when the tick has not run after the timeout,
// reports the stacks of the watched threads (the main thread when none are given) once per stall.
class RequestCounter extends Thread {
    final AnrWatchdog watchdog;
    private final int timeoutMs;
    private final Set<Long> threadIds;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so writes from other threads are seen by the watchdog loop.
     */
    volatile int mCounter;
    private volatile boolean cancelled;

    RequestCounter(AnrWatchdog watchdog, int timeoutMs, Set<Long> threadIds) {
        this.watchdog = watchdog;
        this.timeoutMs = timeoutMs;
        this.threadIds = threadIds;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // Cleared whenever the counter moves, giving one report per stall: with a timeout of 5000
        // ms, a 12-second stall gives two unchanged rounds but only one report.
        boolean reported = false;
        while (!cancelled) {
            int before = mCounter;
            // A new task is posted every round even while the main thread is stalled, so a long
            // stall leaves several queued behind it.
            mainHandler.post(new CounterIncrementTask(this));
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                return;
            }
            if (cancelled) {
                return;
            }
            if (mCounter != before) {
                reported = false;
            } else if (!reported) {
                reported = true;
                report();
            }
        }
    }

    private void report() {
        Set<Long> ids = threadIds != null ? threadIds : Collections.singleton(Looper.getMainLooper().getThread().getId());
        KeyValue stacks = AnrWatchdog.captureStacks(ids);
        Logger.warn(AnrWatchdog.tag, stacks.key);
        if (AnrWatchdog.host != null) {
            AnrWatchdog.host.getReporter().report(ErrorCode.MAIN_THREAD_STALLED, stacks.key);
        }
    }
}
