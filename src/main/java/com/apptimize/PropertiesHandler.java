/*
 * Records string key-value pairs per call target, in a map of maps supplied by the caller.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// stores a key-value pair per target
class PropertiesHandler extends BaseHandler
{
    final Map properties;

    final EventTracker tracker;

    PropertiesHandler(EventTracker tracker, Map map)
    {
        this.tracker = tracker;
        this.properties = map;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        // The inner map is created on the first pair for a target, and a later pair with the same
        // key replaces the earlier value. Both arguments must be Strings or null, or the casts
        // fail.
        if(!this.properties.containsKey(target))
        {
            this.properties.put(target, new HashMap<>());
        }
        ((Map)this.properties.get(target)).put((String) args[0], (String) args[1]);
    }
}
