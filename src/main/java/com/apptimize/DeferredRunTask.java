/*
 * Runs the owner's runnable field as read at run time, not at construction.
 */
package com.apptimize;

class DeferredRunTask extends BaseTask {
    final RunOnAsyncTask owner;

    DeferredRunTask(RunOnAsyncTask owner) {
        this.owner = owner;
    }

    @Override public void run() {
        owner.runnable.run();
    }
}
