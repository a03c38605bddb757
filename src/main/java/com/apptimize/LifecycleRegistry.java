/*
 * Creates a dispatcher bound to this registry and registers it with the application inside the
 * constructor, so activity callbacks start flowing as soon as the registry exists. Listeners added
 * later go into a copy-on-write list that can be iterated while others are being added.
 */
package com.apptimize;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the activity listeners and feeds them the application's activity callbacks.
 */
class LifecycleRegistry {
    /**
     * Each add copies the backing array, and an iterator sees the list as it was when iteration
     * began.
     */
    final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    final ClassLoader classLoader;
    final ActivityLifecycleDispatcher dispatcher;

    LifecycleRegistry(Application application, ClassLoader classLoader) {
        this.classLoader = classLoader;
        this.dispatcher = new ActivityLifecycleDispatcher(this);
        application.registerActivityLifecycleCallbacks(dispatcher);
    }

    void register(ActivityListener listener) {
        listeners.add(listener);
    }
}
