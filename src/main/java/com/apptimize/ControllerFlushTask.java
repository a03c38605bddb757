/*
 * Runnable wrapper that, when run, tells its FlushController to flush and does nothing else.
 */
package com.apptimize;

class ControllerFlushTask extends BaseTask {
    final FlushController flusher;
    
    ControllerFlushTask(final FlushController controller) {
        super();
        this.flusher = controller;
    }
    
    @Override
    public void run() {
        this.flusher.flush();
    }
}
