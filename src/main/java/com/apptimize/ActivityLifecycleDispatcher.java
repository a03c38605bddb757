package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Each activity lifecycle method simply invokes the corresponding method on all registered listeners
 */
class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    final LifecycleRegistry registry;

    private ActivityLifecycleDispatcher(LifecycleRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int guard = ActivityLifecycleTracker.flagCounter;


        for (ActivityListener listener : registry.listeners) {
            listener.onCreated(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;

        for (ActivityListener listener : registry.listeners) {
            listener.onStarted(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;


        for (ActivityListener listener : registry.listeners) {
            listener.onResumed(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;


        for (ActivityListener listener : registry.listeners) {
            listener.onPaused(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;
        for (ActivityListener listener : registry.listeners) {
            listener.onStopped(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int guard = ActivityLifecycleTracker.flagCounter;
        for (ActivityListener listener : registry.listeners) {
            listener.onSaveInstanceState(activity);
            if (guard != 0) {

                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int guard = ActivityLifecycleTracker.flagCounter;
        for (ActivityListener listener : registry.listeners) {
            listener.onDestroyed(activity);
            if (guard != 0) {

                break;
            }
        }
    }
}
