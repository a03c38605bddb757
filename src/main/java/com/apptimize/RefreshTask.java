/*
 * Asks the dispatcher to drain its synchronous queue on the thread that runs this task.
 */
package com.apptimize;

class RefreshTask extends BaseTask {
    final TaskDispatcher dispatcher;

    RefreshTask(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override public void run() {
        dispatcher.drainSyncQueue();
    }
}
