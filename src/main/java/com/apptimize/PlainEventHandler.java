/*
 * Reports an event named by the first argument, with no properties.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

// tracks the event named by the first argument, without extras
class PlainEventHandler extends BaseHandler
{
    final EventTracker tracker;

    final EventData source;

    PlainEventHandler(EventTracker tracker, EventData source)
    {
        this.tracker = tracker;
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        // A new empty map is made on each call, so no map is shared between events. The name is
        // not checked for null or empty.
        tracker.delegate.trackEventWithProperties((String) args[0], source, new HashMap());
    }
}
