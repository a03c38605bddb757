/*
 * Does nothing when no SDK instance exists, even if the owner's setupAgain flag is set.
 */
package com.apptimize;

// Runs the set-up again on the task dispatcher when the owning task asks for it.
class SetupRunnable extends BaseTask {
    final SetupTask owner;

    SetupRunnable(SetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Apptimize running = Apptimize.instance;
        if (owner.setupAgain && running != null) {
            running.core.initialize();
        }
    }
}
