package com.apptimize;

class EmptyTask2 extends BaseTask {
    final ExperimentManager manager;

    EmptyTask2(final ExperimentManager manager1) {
        super();
        this.manager = manager1;
    }

    @Override
    public void run() {
    }
}
