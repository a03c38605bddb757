/*
 * Reports an event whose name is the first argument and whose properties are copied from an
 * optional Bundle in the second.
 */
package com.apptimize;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// event name plus extras taken from a Bundle
class BundleEventHandler extends BaseHandler
{
    final EventTracker tracker;

    final EventData source;

    BundleEventHandler(EventTracker tracker, EventData source)
    {
        this.tracker = tracker;
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        Map extras = new HashMap<>();

        String eventName = (String) args[0];
        // A null or empty name ends the call without tracking anything.
        if(TextUtils.isEmpty(eventName))
        {
            return;
        }

        // A null Bundle still tracks the event, with an empty property map.
        if(args[1] != null)
        {
            Bundle bundle = (Bundle) args[1];
            // Keys are copied one by one into a plain map, so the delegate gets a Map rather than
            // the Bundle.
            for (String key : bundle.keySet())
            {
                extras.put(key, bundle.get(key));
            }
        }

        tracker.delegate.trackEventWithProperties(eventName, source, extras);
    }
}
