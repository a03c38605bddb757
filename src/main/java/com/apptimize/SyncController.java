/*
 * Tracks a sync state alongside a periodic scheduler. resume always marks STARTED and resumes the
 * scheduler. start resumes the scheduler but leaves the state as it is.
 */
package com.apptimize;

// Starts the periodic sync once the SDK reports ready (through a StateTransitionTask) and resumes it after a suspension.
class SyncController {
    SyncState state = SyncState.PENDING;
    final PeriodicScheduler scheduler;

    SyncController(PeriodicScheduler scheduler) {
        this.scheduler = scheduler;
    }

    void start() {
        scheduler.resume();
    }

    synchronized void resume() {
        state = SyncState.STARTED;
        scheduler.resume();
    }

    synchronized void suspend() {
        // From PENDING or SUSPENDED a suspend call is ignored, so repeated calls pause the
        // scheduler only once.
        if (state == SyncState.STARTED) {
            state = SyncState.SUSPENDED;
            scheduler.pause();
        }
    }
}
