/*
 * Reports an event named by the first argument, with the map in the second as its properties, and
 * adds the third argument under extraValueKey when it is non-null.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// event name, extras, and one more value stored under extraValueKey
class ExtraEventHandler extends BaseHandler
{
    final String extraValueKey;

    final EventData source;

    final EventTracker tracker;

    ExtraEventHandler(EventTracker tracker, String extraValueKey, EventData source)
    {
        this.tracker = tracker;
        this.extraValueKey = extraValueKey;
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        String eventName = (String) args[0];
        Map extras = (Map)args[1];

        // A null map becomes an empty one, so the delegate always receives a map.
        if(extras == null)
        {
            extras = new HashMap<>();
        }

        if(args[2] != null)
        {
            // The map is copied before the put, so the caller's map is left untouched: extras
            // {a=1} with args[2] = 5 become a new map {a=1, extraValueKey=5}. When args[2] is
            // null, the caller's own map instance is passed on.
            extras = new HashMap<>(extras);

            extras.put(this.extraValueKey, args[2]);
        }

        tracker.delegate.trackEventWithProperties(eventName, this.source, extras);
    }
}
