package com.apptimize;

class InitAsyncTask extends BaseTask {
    final ExperimentManager manager;

    InitAsyncTask(final ExperimentManager manager1) {
        super();
        this.manager = manager1;
    }

    @Override
    public void run() {
        ThreadDispatcher.dispatch(ExperimentManager.TAG, new NotifyListenersTask(this));
    }
}
