/*
 * A Handler tied to a given Looper that does no work itself when a message arrives. It wraps each
 * message, together with this handler, in a MessageDispatchTask2 and hands that to
 * ThreadDispatcher under ServiceBridge's tag. The task can reach the stock Handler behaviour
 * through handleByDefault.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler2 extends Handler {

    final ServiceBridge bridge;

    MessageHandler2(ServiceBridge bridge, Looper looper) {
        super(looper);
        this.bridge = bridge;
    }

    @Override
    public void handleMessage(Message msg) {
        ThreadDispatcher.execute(ServiceBridge.TAG,
                new MessageDispatchTask2(this, msg));
    }

    // Gives the dispatch task access to the default Handler behaviour.
    void handleByDefault(Message msg) {
        super.handleMessage(msg);
    }

}
