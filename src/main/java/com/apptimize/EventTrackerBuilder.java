package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of ConfigHolder that other processes may call, and builds their dispatcher.
 */
class EventTrackerBuilder {
    private final ConfigHolder target;
    private final Map<String, Method> methods = new HashMap<>();

    EventTrackerBuilder(ConfigHolder target) {
        this.target = target;
    }

    EventTrackerBuilder addHandler(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MethodDispatcher build(SdkContext context) {
        return new MethodDispatcher(target, context.getEventSink(), ConfigHolder.class.getSimpleName(), methods);
    }
}
