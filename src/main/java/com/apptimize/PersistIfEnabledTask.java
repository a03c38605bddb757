/*
 * Flushes the event queue only if the SDK settings report enabled at the moment the task runs;
 * otherwise the run does nothing.
 */
package com.apptimize;

final class PersistIfEnabledTask extends BaseTask {
    final SdkContext env;
    final EventQueue persister;
    
    PersistIfEnabledTask(final SdkContext sdkEnv, final EventQueue eventPersister) {
        super();
        this.env = sdkEnv;
        this.persister = eventPersister;
    }
    
    @Override
    public void run() {
        if (this.env.getSettings().isEnabled()) {
            this.persister.flush();
        }
    }
}
