/*
 * Static executors built once, when the class loads, each with its own factory that marks threads
 * as daemons. The two cached pools grow as needed. The background and queue executors each run one
 * task at a time in submission order. The scheduler runs delayed tasks on a single thread.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

// Shared executors of the library; their threads are daemons so they never keep the app alive.
final class ThreadPools {
    static final ExecutorService executor = Executors.newCachedThreadPool(daemons());
    static final ExecutorService defaultExecutor = Executors.newCachedThreadPool(daemons());
    static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(daemons());
    static final ExecutorService queueExecutor = Executors.newSingleThreadExecutor(daemons());
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(daemons());

    private ThreadPools() {
    }

    private static ThreadFactory daemons() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                // This must be set before the thread starts; a daemon thread does not keep the JVM
                // running.
                t.setDaemon(true);
                return t;
            }
        };
    }
}
