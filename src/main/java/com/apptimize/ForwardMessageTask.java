package com.apptimize;

import android.os.Message;

class ForwardMessageTask extends BaseTask {
    final ServiceBridge bridge;
    final Message msg;
    
    ForwardMessageTask(final ServiceBridge bridge1, final Message aMessage) {
        super();
        this.bridge = bridge1;
        this.msg = aMessage;
    }
    
    @Override
    public void run() {
        this.bridge.sendWithRetry(this.msg);
    }
}
