/*
 * Pairs a task with its dispatcher; done is volatile, so a flag set on one thread is seen by the
 * others.
 */
package com.apptimize;

// A task waiting for the dispatcher's worker thread.
class PendingTask {
    final TaskDispatcher dispatcher;
    final BaseTask task;
    volatile boolean done;

    PendingTask(TaskDispatcher dispatcher, BaseTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }
}
