package com.apptimize;

class EnableFirstRunTask extends BaseTask {
    final ResultApplyTask resultApply;

    EnableFirstRunTask(final ResultApplyTask resultApply1) {
        super();
        this.resultApply = resultApply1;
    }

    @Override
    public void run() {
        ConfigFetcher.reportEnd(true);
    }
}
