/*
 * When run, calls ConfigFetcher.reportEnd with true, the counterpart of the false call
 * ResultApplyTask makes when a response handler takes over.
 */
package com.apptimize;

class EnableFirstRunTask extends BaseTask {
    final ResultApplyTask resultApply;

    EnableFirstRunTask(final ResultApplyTask resultApply) {
        super();
        this.resultApply = resultApply;
    }

    @Override
    public void run() {
        ConfigFetcher.reportEnd(true);
    }
}
