/*
 * Flushes the sender's client only when the SDK settings report enabled and a client exists. Both
 * checks happen at run time, so a disabled SDK or a missing client makes the run a no-op.
 */
package com.apptimize;

class FlushWhenEnabledTask extends BaseTask {
    final EventSender sender;
    final SdkContext env;
    
    FlushWhenEnabledTask(final EventSender eventSender, final SdkContext sdkEnv) {
        super();
        this.sender = eventSender;
        this.env = sdkEnv;
    }
    
    @Override
    public void run() {
        if (!this.env.getSettings().isEnabled()) {
            return;
        }
        if (this.sender.client != null) {
            this.sender.client.flush();
        }
    }
}
