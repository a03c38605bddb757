/*
 * Each submitted task is wrapped in a RunOnAsyncTask together with this queue and handed to the
 * executor passed in.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

// Runs tasks one after another on its executor.
class TaskQueue {
    static final String TAG = TaskQueue.class.getSimpleName();
    private final ExecutorService executor;

    TaskQueue(ExecutorService executor) {
        this.executor = executor;
    }

    void submit(BaseTask task) {
        executor.submit(new RunOnAsyncTask(this, task));
    }

    /**
     * Same as submit.
     */
    void enqueue(BaseTask task) {
        submit(task);
    }
}
