/*
 * Starts the dispatcher's worker loop: it records this thread's id, marks the dispatcher running,
 * releases waiters on the latch, then enters drainLoop.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class InitThreadTask extends BaseTask {
    final TaskDispatcher dispatcher;
    final CountDownLatch threadConditionLatch;

    InitThreadTask(TaskDispatcher dispatcher, CountDownLatch threadConditionLatch) {
        this.dispatcher = dispatcher;
        this.threadConditionLatch = threadConditionLatch;
    }

    @Override public void run() {
        dispatcher.latestId = Thread.currentThread().getId();
        dispatcher.running = true;
        // Counted down only after latestId and running are set, so a thread released by the latch
        // sees both values.
        threadConditionLatch.countDown();
        dispatcher.drainLoop();
    }
}
