/*
 * On run, sends the held Message again through the bridge's sendWithRetry; beyond that call it
 * does nothing.
 */
package com.apptimize;

import android.os.Message;

class ResendMessageTask extends BaseTask {
    final ServiceBridge bridge;
    final Message msg;
    
    ResendMessageTask(final ServiceBridge bridge, final Message msg) {
        super();
        this.bridge = bridge;
        this.msg = msg;
    }
    
    @Override
    public void run() {
        this.bridge.sendWithRetry(this.msg);
    }
}
