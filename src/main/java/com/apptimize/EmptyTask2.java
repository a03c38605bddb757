/*
 * Task whose run method does nothing; it only holds a reference to an ExperimentManager.
 */
package com.apptimize;

class EmptyTask2 extends BaseTask {
    final ExperimentManager manager;

    EmptyTask2(final ExperimentManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
    }
}
