/*
 * Runnable wrapper that, when run, asks its pending flusher to flush.
 */
package com.apptimize;

class BaseFlushTask extends BaseTask {
    final PendingFlusher flusher;

    BaseFlushTask(final PendingFlusher flusher) {
        super();
        this.flusher = flusher;
    }

    @Override
    public void run() {
        this.flusher.flush();
    }
}
