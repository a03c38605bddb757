/*
 * Finishes an attribute update on the experiment manager and then runs a follow-up task. The two
 * steps are strictly sequential, so the callback runs only after completeUpdate returns normally.
 */
package com.apptimize;

class AttributesCompletionTask extends BaseTask {
    final ExperimentManager manager;
    final SessionSnapshot oldState;
    final boolean needAttributesUpdateEntry;
    final BaseTask completionCallback;
    
    AttributesCompletionTask(final ExperimentManager manager, final boolean needUpdate, final SessionSnapshot oldState, final BaseTask completionHandler) {
        super();
        this.manager = manager;
        this.needAttributesUpdateEntry = needUpdate;
        this.oldState = oldState;
        this.completionCallback = completionHandler;
    }
    
    @Override
    public void run() {
        this.manager.completeUpdate(this.needAttributesUpdateEntry, this.oldState);
        // If completeUpdate throws, this line is skipped and the callback never runs.
        this.completionCallback.run();
    }
}
