/*
 * A task that passes the owner's id to the core's setUserId when an SDK instance exists, and
 * otherwise does nothing.
 */
package com.apptimize;

// Sets the user id of an IdTask on the running SDK, on the dispatcher's worker thread.
class StateTask extends BaseTask {
    final IdTask owner;

    StateTask(IdTask owner) {
        this.owner = owner;
    }

    @Override public void run() {
        Apptimize running = Apptimize.instance;
        if (running != null) {
            running.core.setUserId(owner.id);
        }
    }
}
