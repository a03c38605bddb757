package com.apptimize;

import android.app.Activity;

class ActivityCallbacks implements ActivityListener {

    final ActivityTracker owner;

    private ActivityCallbacks(ActivityTracker owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityTracker.dispatchActivity(owner, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        owner.release(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
