/*
 * Routes an Android Message by its what code. Codes 1 through 5 go to the owner's process,
 * forward, queue, answer and relay methods, code 6 resets the owner, and any other code goes to
 * the looper's default handler.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseTask {
    final LooperHandler looper;
    final Message msg;

    MessageDispatchTask(LooperHandler looper, Message msg) {
        this.looper = looper;
        this.msg = msg;
    }

    @Override public void run() {
        boolean breakTrue = EventSink.flowFlag;
        switch (msg.what) {
            case 1:
                looper.owner.processMessage(msg);
                // With EventSink.flowFlag false, each case returns after its call; when the flag
                // is true, control falls through every later case and ends at handleDefault.
                if (!breakTrue) return;
            case 2:
                looper.owner.forwardMessage(msg);
                if (!breakTrue) return;
            case 3:
                looper.owner.queueMessage(msg);
                if (!breakTrue) return;
            case 4:
                looper.owner.answerMessage(msg);
                if (!breakTrue) return;
            case 5:
                looper.owner.relayMessage(msg);
                if (!breakTrue) return;
            case 6:
                looper.owner.reset();
                if (!breakTrue) return;
            default:
                looper.handleDefault(msg);
        }
    }
}
