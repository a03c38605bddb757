package com.apptimize;

import android.os.Message;

class RedispatchMessageTask extends BaseTask {
    final ServiceBridge bridge;
    final Message msg;
    
    RedispatchMessageTask(final ServiceBridge bridge1, final Message aMessage) {
        super();
        this.bridge = bridge1;
        this.msg = aMessage;
    }
    
    @Override
    public void run() {
        this.bridge.sendWithRetry(this.msg);
    }
}
