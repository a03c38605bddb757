/*
 * Starts its UploadTarget on the first ensureInitialized call and then replays the calls parked in
 * manager.deferredCalls; addEntry and reload go straight to the target. setUserId remembers the
 * last user and flushes the target whenever it changes.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

// Hands built entries to the uploader once the SDK is ready; calls made before that are deferred and replayed.
class EntryQueue {
    final Object lock = new Object();
    final AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<CountDownLatch>();
    final Manager manager;
    private final UploadTarget target;
    private boolean initialized;
    private String userId;

    EntryQueue(SdkContext env, UploadTarget target) {
        this.manager = new Manager(env);
        this.target = target;
    }

    void ensureInitialized() {
        synchronized (lock) {
            if (initialized) {
                return;
            }
            initialized = true;
            // The flag is set and the target started under the lock, so concurrent callers start
            // it only once; the replay runs after the lock is released.
            target.start();
        }
        for (Object[] call : manager.deferredCalls.drain()) {
            // A deferred call is told apart by its argument count: two means an entry and its
            // endpoint, anything else a user id.
            if (call.length == 2) {
                addEntry((AbstractBuilder) call[0], (Endpoint) call[1]);
            } else {
                setUserId((String) call[0]);
            }
        }
    }

    void addEntry(AbstractBuilder builder, Endpoint endpoint) {
        target.enqueue(builder, endpoint);
    }

    void reload() {
        target.stop();
        target.start();
    }

    void setUserId(String userId) {
        synchronized (lock) {
            // Null-safe comparison: setting the same id again, or null twice, flushes nothing.
            if (userId == null ? this.userId == null : userId.equals(this.userId)) {
                return;
            }
            this.userId = userId;
        }
        // entries queued for the previous user are sent before the new user's
        target.flush();
    }

    static final class Manager {
        final SdkContext env;
        final DeferredCalls deferredCalls = new DeferredCalls();

        Manager(SdkContext env) {
            this.env = env;
        }
    }

    static final class DeferredCalls {
        private final List<Object[]> calls = new ArrayList<Object[]>();

        synchronized void defer(String name, Object... args) {
            // Only the arguments are kept; the name is dropped.
            calls.add(args);
        }

        synchronized List<Object[]> drain() {
            List<Object[]> drained = new ArrayList<Object[]>(calls);
            calls.clear();
            return drained;
        }
    }
}
