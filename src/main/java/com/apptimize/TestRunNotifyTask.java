package com.apptimize;

class TestRunNotifyTask extends BaseTask {
    final ExperimentManager manager;
    final Apptimize.OnTestRunListener listenerCopy;
    final boolean firstRun;
    final ApptimizeTestInfo testInfo;
    
    TestRunNotifyTask(final ExperimentManager manager1, final Apptimize.OnTestRunListener aListenerCopy, final ApptimizeTestInfo testInfo1, final boolean firstRun1) {
        super();
        this.manager = manager1;
        this.listenerCopy = aListenerCopy;
        this.testInfo = testInfo1;
        this.firstRun = firstRun1;
    }
    
    @Override
    public void run() {
        this.listenerCopy.onTestRun(this.testInfo, this.firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
