/*
 * Counts down the latch while holding the owning EntryQueue's lock, so the release is ordered with
 * any other block synchronized on that lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchSignalTask extends BaseTask {
    final EntryQueue owner;
    final CountDownLatch latch;

    LatchSignalTask(EntryQueue owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override public void run() {
        synchronized (owner.lock) {
            latch.countDown();
        }
    }
}
