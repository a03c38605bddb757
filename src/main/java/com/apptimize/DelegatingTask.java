package com.apptimize;

class DelegatingTask extends BaseTask {
    final ActivityLifecycleTracker tracker;

    DelegatingTask(final ActivityLifecycleTracker tracker1) {
        super();
        this.tracker = tracker1;
    }

    @Override
    public void run() {
        this.tracker.onResume();
    }
}
