/*
 * Runs the InitSequence steps on the executing thread in a fixed order, from setUp through
 * complete; each step starts only after the previous one returns.
 */
package com.apptimize;

class InitSequenceTask extends BaseTask {
    final InitSequence sequence;

    InitSequenceTask(InitSequence sequence) {
        this.sequence = sequence;
    }

    @Override public void run() {
        int breakTrue = InitSequence.flowFlag;
        sequence.setUp();
        sequence.configure();
        sequence.loadData();
        sequence.registerComponents();
        sequence.startWorkers();
        sequence.restoreState();
        sequence.applyOverrides();
        sequence.attachListeners();
        sequence.notifyStarted();
        sequence.complete();
        // When BaseTask.flowFlag is nonzero, InitSequence.flowFlag becomes the value read before
        // the steps plus one.
        if (BaseTask.flowFlag != 0) {
            breakTrue++;
            InitSequence.flowFlag = breakTrue;
        }
    }
}
