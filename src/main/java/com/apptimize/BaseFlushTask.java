package com.apptimize;

class BaseFlushTask extends BaseTask {
    final PendingFlusher flusher;

    BaseFlushTask(final PendingFlusher flusher1) {
        super();
        this.flusher = flusher1;
    }

    @Override
    public void run() {
        this.flusher.flush();
    }
}
