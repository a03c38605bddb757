/*
 * Sends one Message through the ServiceBridge's sendWithRetry on the thread that runs this task.
 */
package com.apptimize;

import android.os.Message;

class MessageTask extends BaseTask {
    final ServiceBridge bridge;
    final Message msg;

    MessageTask(ServiceBridge bridge, Message msg) {
        this.bridge = bridge;
        this.msg = msg;
    }

    @Override public void run() {
        bridge.sendWithRetry(msg);
    }
}
