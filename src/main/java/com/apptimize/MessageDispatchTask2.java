/*
 * Routes a Message to the bridge by its what code: 1 schedules a refresh, 2 handles a result, 3
 * reports active or inactive to the listener, 4 signals idle, 5 marks the bridge stopped and
 * disables Apptimize, and any other code goes to the handler's default path. The labeled blocks
 * are nested so that each break jumps to the step for its code. When EventSink.controlFlag is
 * false, each code runs only its own step; when it is true, control continues down through every
 * later step.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask2 extends BaseTask {
    final MessageHandler2 handler;
    final Message msg;
    
    MessageDispatchTask2(final MessageHandler2 handler, final Message msg) {
        super();
        this.handler = handler;
        this.msg = msg;
    }
    
    @Override
    public void run() {
        // Read once, so a single run follows one path even if the flag changes meanwhile.
        final boolean flag = EventSink.controlFlag;
        toStop: {
            toListener: {
                toIdle: {
                    switch (this.msg.what) {
                        case 1:
                            this.handler.bridge.scheduleRefresh(this.msg);
                            if (flag) {
                                break;
                            }
                            return;
                        case 2:
                            break;
                        case 3:
                            break toListener;
                        case 4:
                            break toIdle;
                        case 5:
                            break toStop;
                        default:
                            this.handler.handleByDefault(this.msg);
                            return;
                    }
                    this.handler.bridge.handleResult(this.msg);
                    if (!flag) {
                        return;
                    }
                }
                this.handler.bridge.onIdle();
                if (!flag) {
                    return;
                }
            }
            // With no listener set, the run ends here and skips any later step, including the stop
            // step.
            if (this.handler.bridge.listener == null) {
                return;
            }
            // A non-zero arg1 means onActive and zero means onInactive; for example, what=3 with
            // arg1=1 calls only onActive when the flag is false.
            if (this.msg.arg1 != 0) {
                this.handler.bridge.listener.onActive();
                if (!flag) {
                    return;
                }
            }
            this.handler.bridge.listener.onInactive();
            if (!flag) {
                return;
            }
        }
        // stopped is set before Apptimize.disable, so it is already true while disable runs.
        this.handler.bridge.stopped = true;
        Apptimize.disable();
        if (!flag) {
            return;
        }
        this.handler.handleByDefault(this.msg);
    }
}
