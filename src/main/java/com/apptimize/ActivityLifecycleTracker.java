/*
 * Tracks whether the app's activities are visible and tells registered listeners when the app
 * first starts, returns to the foreground or goes to the background. Activity callbacks registered
 * in the constructor feed onActivityAttached and onActivityDetached, which keep a weakly held set
 * of resumed activities. Adding to an empty set moves the state machine to ACTIVE and may notify
 * listeners; emptying it marks the state PAUSING and schedules a deferred task. onResume then
 * turns PAUSING into BACKGROUNDED and sends onAppBackgrounded. Transitions are decided under the
 * object's lock, and listeners are called after the lock is released.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements LifecycleSource, LifecycleComponent {
    /**
     * Backed by a WeakHashMap, so an activity that is garbage collected leaves the set without an
     * explicit remove; only the set's emptiness decides when the app counts as shown or hidden.
     */
    Set<Activity> resumedActivities;
    private final CacheStore dispatcher;
    /**
     * Copy-on-write, so a listener added while others are being notified does not break the
     * running iteration.
     */
    private List<GuardedListener> listeners;
    private Set<Activity> stoppedActivities;
    /**
     * Set only when listeners are notified on a show, and read by notifyListener to replay the
     * current state to late listeners.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Last visibility event sent to listeners; INITIAL means none has been sent yet.
     */
    private AppVisibility foregroundState;
    /**
     * Moves through INITIAL, ACTIVE, PAUSING and BACKGROUNDED; every change is made while holding
     * this object's lock.
     */
    private TrackingState state;
    private DeferredTask scheduler;
    private final SdkContext config;
    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    // Messages are stored encoded and decoded once when the class is loaded.
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

    static int flagCounter;

    public ActivityLifecycleTracker(LifecycleRegistry lifecycle, SdkContext config, CacheStore dispatcher) {
        this.listeners = new CopyOnWriteArrayList<>();
        this.resumedActivities = Collections.newSetFromMap(new WeakHashMap<>());
        this.stoppedActivities = Collections.newSetFromMap(new WeakHashMap<>());
        this.foregroundState = AppVisibility.INITIAL;
        this.currentActivity = new WeakReference<>(null);
        this.dispatcher = dispatcher;
        this.config = config;
        // The deferred task wraps this tracker; pauseTracking either runs it at once or schedules
        // it 600 ms later.
        this.scheduler = config.getDeferredTasks().create(new DelegatingTask(this));
        this.state = TrackingState.INITIAL;
        // With a null registry no callbacks are installed, so the state changes only when these
        // methods are called directly.
        if (lifecycle != null) {
            lifecycle.register(new ActivityCallbacks(this));
        }

    }

    /**
     * XORs each char with a key picked by its position modulo 5, e.g. index 7 gives 7 % 5 = 2 and
     * key 58, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void addListener(ActivityListener2 listener) {
        // The raw listener gets the current state replayed first; later notifications go through
        // the GuardedListener wrapper built with the dispatcher.
        this.notifyListener(listener);
        this.listeners.add(new GuardedListener(this.dispatcher, listener));
    }

    // Brings a newly added listener up to date with the current visibility state.
    private void notifyListener(ActivityListener2 listener) {
        Activity activity = this.currentActivity.get();
        // If no activity has been recorded or it has been collected, nothing is replayed, even
        // when the app is backgrounded.
        if (activity != null) {
            switch(this.foregroundState) {
                case STARTED:
                    listener.onAppStarted(activity);
                    break;
                case BACKGROUNDED:
                    listener.onAppBackgrounded();
                    break;
                case FOREGROUNDED:
                    listener.onAppForegrounded(activity);
                    break;
                // INITIAL has nothing to replay.
                default:
            }

        }
    }

    /**
     * Acts only when a pause is pending; checking and setting the state under the lock means one
     * caller at most sends the background event, and if an activity was shown meanwhile the state
     * is ACTIVE and nothing happens.
     */
    final void onResume() {
        boolean resumed = false;
        synchronized(this) {
            if (this.state == TrackingState.PAUSING) {
                resumed = true;
                this.state = TrackingState.BACKGROUNDED;
            }
        }

        if (resumed) {
            this.foregroundState = AppVisibility.BACKGROUNDED;
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                ActivityListener2 listener = (ActivityListener2)iterator.next();
                listener.onAppBackgrounded();
            }
        }

    }

    /**
     * Ignored with an error log when already PAUSING or BACKGROUNDED, so repeated hides do not
     * reschedule the task.
     */
    private synchronized void pauseTracking(boolean changeConfigrunnable) {
        if (this.state != TrackingState.PAUSING && this.state != TrackingState.BACKGROUNDED) {
            this.state = TrackingState.PAUSING;
            // True skips the 600 ms wait; onActivityDetached always passes false.
            if (changeConfigrunnable) {
                this.scheduler.runNow();
                return;
            }

            // Otherwise the pause is completed after a short delay.
            this.scheduler.runAfter(600L);
        } else {
            Logger.e(TAG, STRINGS[0]);
        }

    }

    /**
     * Called when the first activity becomes visible; decides under the lock whether this is a
     * start, a return from background, or nothing worth telling listeners.
     */
    private void onActivityShown(Activity call) {
        boolean notify = false;
        boolean isFirstActivity = false;
        synchronized(this) {
            switch(this.state) {
                case ACTIVE:
                    Logger.i(TAG, STRINGS[1]);
                    break;
                case PAUSING:
                    // A show during a pending pause cancels it silently: the state returns to
                    // ACTIVE with no listener call, so a later onResume finds no PAUSING state and
                    // sends nothing.
                    this.state = TrackingState.ACTIVE;
                    break;
                case INITIAL:
                    isFirstActivity = true;
                    this.state = TrackingState.ACTIVE;
                    notify = true;
                    break;
                case BACKGROUNDED:
                    this.state = TrackingState.ACTIVE;
                    notify = true;
                    break;
                default:
            }
        }

        if (notify) {
            // From INITIAL this yields STARTED and onAppStarted; from BACKGROUNDED it yields
            // FOREGROUNDED and onAppForegrounded.
            this.foregroundState = isFirstActivity ? AppVisibility.STARTED : AppVisibility.FOREGROUNDED;
            // Updated only when listeners are notified, so after a cancelled pause the earlier
            // activity stays recorded.
            this.currentActivity = new WeakReference(call);
            Iterator iterator = this.listeners.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    ActivityListener2 listener = (ActivityListener2)iterator.next();
                    if (isFirstActivity) {
                        listener.onAppStarted(call);
                    } else {
                        listener.onAppForegrounded(call);
                    }
                }

                return;
            }
        }

    }

    // Looks for one particular class and method on the current call stack.
    final boolean wasCalledFrom() {
        // Scans every frame of the current thread's stack and stops at the first one whose class
        // and method names both match the stored strings.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement[] frames = stackTrace;
        int count = stackTrace.length;

        for(int index = 0; index < count; ++index) {
            StackTraceElement trace = frames[index];
            if (trace.getClassName().equals(STRINGS[2]) && trace.getMethodName().equals(STRINGS[3])) {
                return true;
            }
        }

        return false;
    }

    final void onActivityAttached(Activity activity) {
        boolean isFirstAlive;
        synchronized(this) {
            // Checking emptiness and adding in one locked block keeps two concurrent attaches from
            // both counting as first.
            isFirstAlive = this.resumedActivities.isEmpty();
            this.resumedActivities.add(activity);
        }

        if (isFirstAlive) {
            this.onActivityShown(activity);
        }

    }

    // The last visible activity stopped: the app goes to the background after a short delay.
    final synchronized void onActivityDetached(Activity activity) {
        // Every detached activity is recorded as stopped; removeStoppedActivity takes it out
        // again.
        addStoppedActivity(activity);
        resumedActivities.remove(activity);
        // Removing an activity that was never added still triggers a pause if the set is empty.
        if (resumedActivities.isEmpty()) {
            pauseTracking(false);
        }
    }

    private synchronized void addStoppedActivity(Activity activity) {
        this.stoppedActivities.add(activity);
    }

    final synchronized void removeStoppedActivity(Activity activity) {
        this.stoppedActivities.remove(activity);
    }


}
