/*
 * Turns a call's positional arguments into an event-properties map keyed by attrKeys, merges in an
 * optional map that follows them, and reports the result under a fixed event name and source.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// maps positional arguments to the given attribute keys; an optional map after them adds more extras
class AttributeMapHandler extends BaseHandler
{
    final String[] attrKeys;

    final String standardEventName;

    final EventData source;

    final EventTracker tracker;

    AttributeMapHandler(EventTracker tracker, String[] attrKeys, String standardEventName, EventData source)
    {
        this.tracker = tracker;
        this.attrKeys = attrKeys;
        this.standardEventName = standardEventName;
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        Map extras = new HashMap<>();

        // The trailing map is merged first, so a non-null positional value overwrites the same
        // key: with attrKeys {"a","b"} and args {1, null, {a=0, c=2}}, extras become {a=1, c=2}.
        // Callers must pass at least attrKeys.length arguments.
        if(args.length > this.attrKeys.length && args[this.attrKeys.length] != null)
        {
            extras.putAll((Map)args[this.attrKeys.length]);
        }

        for(int i = 0; i < this.attrKeys.length; i++)
        {
            Object value = args[i];
            // Null values and null key slots are skipped rather than stored.
            if (value != null && this.attrKeys[i] != null)
            {
                extras.put(this.attrKeys[i], value);
            }
        }

        tracker.delegate.trackEventWithProperties(this.standardEventName, this.source, extras);
    }
}
