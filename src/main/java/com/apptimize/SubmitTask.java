/*
 * Dispatches a SubmitRunnable wrapping this task to AsyncSubmitter's static target through
 * ThreadDispatcher.
 */
package com.apptimize;

class SubmitTask extends BaseTask {
    final AsyncSubmitter owner;

    SubmitTask(AsyncSubmitter owner) {
        this.owner = owner;
    }

    @Override public void run() {
        ThreadDispatcher.dispatch(AsyncSubmitter.target, new SubmitRunnable(this));
    }
}
