/*
 * Delivers one test-run callback: when run, it calls the listener stored at construction, not one
 * read from the manager, with the test info, mapping firstRun to IsFirstTestRun.YES or NO.
 */
package com.apptimize;

class TestRunNotifyTask extends BaseTask {
    final ExperimentManager manager;
    final Apptimize.OnTestRunListener listenerCopy;
    final boolean firstRun;
    final ApptimizeTestInfo testInfo;
    
    TestRunNotifyTask(final ExperimentManager manager, final Apptimize.OnTestRunListener listenerCopy, final ApptimizeTestInfo testInfo, final boolean firstRun) {
        super();
        this.manager = manager;
        this.listenerCopy = listenerCopy;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }
    
    @Override
    public void run() {
        this.listenerCopy.onTestRun(this.testInfo, this.firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
