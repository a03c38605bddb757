/*
 * Forwards each activity lifecycle callback from the Android application to the listeners held by
 * a shared LifecycleRegistry, in the registry's iteration order. Every callback follows the same
 * pattern. It reads a static flag once, then calls the matching listener method for each listener.
 * The Bundle arguments are dropped, so listeners receive only the Activity.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Each activity lifecycle method simply invokes the corresponding method on all registered listeners
 */
class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Only read, never copied: each callback iterates the registry's current listener collection,
     * so a listener added later is reached by the next callback.
     */
    final LifecycleRegistry registry;

    ActivityLifecycleDispatcher(LifecycleRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The flag is read once before the loop. When it is nonzero, the loop stops after the
        // first listener, so later listeners miss this callback.
        int guard = ActivityLifecycleTracker.flagCounter;


        for (ActivityListener listener : registry.listeners) {
            listener.onActivityCreated(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;

        for (ActivityListener listener : registry.listeners) {
            listener.onActivityStarted(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;


        for (ActivityListener listener : registry.listeners) {
            listener.onActivityResumed(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;


        for (ActivityListener listener : registry.listeners) {
            listener.onActivityPaused(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;
        for (ActivityListener listener : registry.listeners) {
            listener.onActivityStopped(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The outState bundle is not passed on, so listeners cannot write saved state through this
        // callback.
        int guard = ActivityLifecycleTracker.flagCounter;
        for (ActivityListener listener : registry.listeners) {
            listener.onActivitySaveInstanceState(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;
        for (ActivityListener listener : registry.listeners) {
            listener.onActivityDestroyed(activity);
            if (guard != 0) {

                break;
            }
        }
    }
}
