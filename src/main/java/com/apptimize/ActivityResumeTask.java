package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseTask {
    final LifecycleRegistry registry;
    final ActivityLifecycleDispatcher wrapper;
    final Activity activity;

    ActivityResumeTask(final LifecycleRegistry registry1, final ActivityLifecycleDispatcher apptimizeActivityLificycleCallbacksWrapper, final Activity activity1) {
        super();
        this.registry = registry1;
        this.wrapper = apptimizeActivityLificycleCallbacksWrapper;
        this.activity = activity1;
    }

    @Override
    public void run() {
        this.wrapper.onActivityCreated(this.activity, null);
        this.wrapper.onActivityResumed(this.activity);
    }
}
