/*
 * Second hop of a hand-off: when run, it queues a NotifyListenersTask that wraps this task on
 * ThreadDispatcher under the ExperimentManager tag.
 */
package com.apptimize;

class InitAsyncTask extends BaseTask {
    final ExperimentManager manager;

    InitAsyncTask(final ExperimentManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        ThreadDispatcher.dispatch(ExperimentManager.TAG, new NotifyListenersTask(this));
    }
}
