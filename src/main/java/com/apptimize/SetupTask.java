/*
 * Wraps this task, carrying the setupAgain flag, in a SetupRunnable and runs it through
 * TaskDispatcher.runSync.
 */
package com.apptimize;

final class SetupTask extends BaseTask {
    final boolean setupAgain;

    SetupTask(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }

    @Override public void run() {
        TaskDispatcher.runSync(new SetupRunnable(this));
    }
}
