/*
 * Defers one message send: on run it hands the stored Message to the bridge's sendWithRetry and
 * does no other work.
 */
package com.apptimize;

import android.os.Message;

class HandlerMessageTask extends BaseTask {
    final ServiceBridge bridge;
    final Message msg;
    
    HandlerMessageTask(final ServiceBridge bridge, final Message msg) {
        super();
        this.bridge = bridge;
        this.msg = msg;
    }
    
    @Override
    public void run() {
        this.bridge.sendWithRetry(this.msg);
    }
}
