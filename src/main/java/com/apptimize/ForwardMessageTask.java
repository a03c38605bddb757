/*
 * When run, passes its stored Message to the bridge's sendWithRetry; it holds the message until
 * then and does nothing else.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageTask extends BaseTask {
    final ServiceBridge bridge;
    final Message msg;
    
    ForwardMessageTask(final ServiceBridge bridge, final Message msg) {
        super();
        this.bridge = bridge;
        this.msg = msg;
    }
    
    @Override
    public void run() {
        this.bridge.sendWithRetry(this.msg);
    }
}
