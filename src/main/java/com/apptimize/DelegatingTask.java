/*
 * Runnable wrapper that, when run, calls onResume on the activity lifecycle tracker it was given.
 */
package com.apptimize;

class DelegatingTask extends BaseTask {
    final ActivityLifecycleTracker tracker;

    DelegatingTask(final ActivityLifecycleTracker tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.onResume();
    }
}
