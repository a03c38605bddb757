/*
 * Replays an activity start for the lifecycle dispatcher: when run, it reports the stored activity
 * as created, with no saved state, and then as resumed, always in that order.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseTask {
    final LifecycleRegistry registry;
    final ActivityLifecycleDispatcher wrapper;
    final Activity activity;

    ActivityResumeTask(final LifecycleRegistry registry, final ActivityLifecycleDispatcher wrapper, final Activity activity) {
        super();
        this.registry = registry;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.wrapper.onActivityCreated(this.activity, null);
        this.wrapper.onActivityResumed(this.activity);
    }
}
