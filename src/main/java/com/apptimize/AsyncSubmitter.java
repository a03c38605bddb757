/*
 * Wraps its work in a SubmitTask and hands it to the default thread pool; submit returns without
 * waiting for the work to run.
 */
package com.apptimize;

// Runs a piece of work on a background thread, under its log tag.
class AsyncSubmitter {
    static final String target = AsyncSubmitter.class.getSimpleName();
    final Runnable work;

    AsyncSubmitter(Runnable work) {
        this.work = work;
    }

    void submit() {
        ThreadPools.defaultExecutor.submit(new SubmitTask(this));
    }
}
