/*
 * Reacts to the readiness of a SyncController, holding the controller's lock. When ready, it moves
 * a PENDING controller to STARTED and starts it, or it resumes a SUSPENDED one. On failure, it
 * asks the scheduler for a retry with 5L.
 */
package com.apptimize;

class StateTransitionTask implements ReadyListener {

    final SyncController owner;

    StateTransitionTask(SyncController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReady() {
        synchronized (owner) {
            if (owner.state == SyncState.PENDING) {
                owner.state = SyncState.STARTED;

                owner.start();

                if (SdkCounters.counter == 0) {
                    return;
                }
            }

            if (owner.state == SyncState.SUSPENDED) {
                owner.resume();
            }
        }
    }

    @Override
    public void onFailure() {
        owner.scheduler.scheduleRetry(5L);
    }
}
