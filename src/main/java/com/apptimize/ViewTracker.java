/*
 * Sends screen and element events to the delegate of an EventTracker, each named by the target's
 * class name. trackActivity links a target to its activity so that a later trackView can add the
 * activity's class name and the view's id to the element event.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

// reports the screens (targets such as fragments) the app shows, with the activity and view they belong to
class ViewTracker {
    static final String TAG = ViewTracker.class.getSimpleName();
    private static final String[] keys = {"activity", "viewId"};
    private final EventTracker tracker;
    /**
     * Weak keys let a target be collected once nothing else holds it; each activity value is held
     * strongly while its key lives.
     */
    private final Map<Object, Activity> activities = new WeakHashMap<Object, Activity>();

    ViewTracker(EventTracker tracker) {
        this.tracker = tracker;
    }

    void trackTarget(Object target) {
        // Screen events carry an empty property map.
        tracker.delegate.trackEventWithProperties(target.getClass().getName(), EventData.SCREEN, new HashMap<String, Object>());
    }

    synchronized void trackActivity(Object target, Activity activity) {
        activities.put(target, activity);
    }

    void trackView(Object target, View view) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        Activity activity;
        // Only the map access is locked; the event is sent outside the lock.
        synchronized (this) {
            activity = activities.get(target);
        }
        // A target never passed to trackActivity, or already collected, gets no activity property.
        if (activity != null) {
            attributes.put(keys[0], activity.getClass().getName());
        }
        if (view != null) {
            // A null view leaves out viewId.
            attributes.put(keys[1], view.getId());
        }
        tracker.delegate.trackEventWithProperties(target.getClass().getName(), EventData.ELEMENT, attributes);
    }
}
