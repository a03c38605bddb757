/*
 * Dispatches the task through ThreadDispatcher, then in finally sets done and wakes every waiter
 * on this object's monitor, even if the task throws. Because done is volatile, it can also be read
 * without taking the lock.
 */
package com.apptimize;

// A task to run on the main thread; whoever waits on it is woken when it is done.
class MainThreadTask implements Runnable {
    final BaseTask task;
    volatile boolean done;

    MainThreadTask(BaseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            ThreadDispatcher.runTask(TaskDispatcher.class.getSimpleName(), task);
        } finally {
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }
}
