/*
 * Makes sure the owning EntryQueue is initialized, then waits on the latch for at most one second
 * before clearing it from the owner's pending slot.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AwaitLatchTask extends BaseTask {
    final EntryQueue owner;
    final CountDownLatch latch;

    AwaitLatchTask(EntryQueue owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override public void run() {
        try {
            owner.ensureInitialized();
            // If the latch is not counted down in time, await returns false after one second and
            // the run goes on anyway.
            latch.await(1, TimeUnit.SECONDS);
            // clear the latch if it is still the pending one
            owner.pendingLatch.compareAndSet(latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
