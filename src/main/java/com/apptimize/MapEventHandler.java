/*
 * Reports an event named by the first argument, with the second argument's map as its properties.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// event name plus a map of extras
class MapEventHandler extends BaseHandler
{
    final EventData source;

    final EventTracker tracker;

    MapEventHandler(EventTracker tracker, EventData source)
    {
        this.tracker = tracker;
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        String eventName = (String) args[0];
        Map extras = (Map)args[1];

        // A null map is replaced by an empty one; a non-null map is passed on as the same
        // instance, not copied.
        if(extras == null)
        {
            extras = new HashMap<>();
        }

        tracker.delegate.trackEventWithProperties(eventName, this.source, extras);
    }
}
