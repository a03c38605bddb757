/*
 * Forwards activity lifecycle events to an ActivityLifecycleTracker. Start and resume both report
 * the activity as attached, and stop reports it as detached. Saving instance state removes the
 * activity from the tracker's stopped activities. Creation, pause and destruction are ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbacks implements ActivityListener {

    /**
     * Receives every forwarded event; it is set once in the constructor.
     */
    final ActivityLifecycleTracker owner;

    ActivityCallbacks(ActivityLifecycleTracker owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        owner.onActivityAttached(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.onActivityAttached(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        owner.onActivityDetached(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        owner.removeStoppedActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
