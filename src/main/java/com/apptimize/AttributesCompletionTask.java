package com.apptimize;

class AttributesCompletionTask extends BaseTask {
    final ExperimentManager manager;
    final SessionSnapshot resultsV3;
    final boolean needAttributesUpdateEntry;
    final BaseTask completionCallback;
    
    AttributesCompletionTask(final ExperimentManager manager1, final boolean needUpdate, final SessionSnapshot resultsV31, final BaseTask completionHandler) {
        super();
        this.manager = manager1;
        this.needAttributesUpdateEntry = needUpdate;
        this.resultsV3 = resultsV31;
        this.completionCallback = completionHandler;
    }
    
    @Override
    public void run() {
        this.manager.completeUpdate(this.needAttributesUpdateEntry, this.resultsV3);
        this.completionCallback.run();
    }
}
