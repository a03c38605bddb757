/*
 * A Runnable that runs the work of its task's owner on whatever thread executes it.
 */
package com.apptimize;

// The work of a SubmitTask's submitter.
class SubmitRunnable implements Runnable {
    final SubmitTask task;

    SubmitRunnable(SubmitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.work.run();
    }
}
