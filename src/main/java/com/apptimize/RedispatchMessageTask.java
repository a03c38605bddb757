/*
 * When run, forwards the stored Message to the bridge's sendWithRetry; it keeps no other state and
 * adds no logic of its own.
 */
package com.apptimize;

import android.os.Message;

class RedispatchMessageTask extends BaseTask {
    final ServiceBridge bridge;
    final Message msg;
    
    RedispatchMessageTask(final ServiceBridge bridge, final Message msg) {
        super();
        this.bridge = bridge;
        this.msg = msg;
    }
    
    @Override
    public void run() {
        this.bridge.sendWithRetry(this.msg);
    }
}
