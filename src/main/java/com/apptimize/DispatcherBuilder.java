/*
 * Accumulates name-to-Method entries, then passes them to a new MethodDispatcher together with the
 * target's simple class name and the context's event sink.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of an owner that other processes may call, and builds their dispatcher,
 * keyed by the owner's class name. An owner that is no TimeSource is only called from here, never replayed.
 */
class DispatcherBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    DispatcherBuilder(Object target) {
        this.target = target;
    }

    DispatcherBuilder register(String name, Method method) {
        // setAccessible lets private methods be called; a name already registered is replaced.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MethodDispatcher build(SdkContext context) {
        // Passes the target as a TimeSource only when it implements that interface, else null.
        return new MethodDispatcher(target instanceof TimeSource ? (TimeSource) target : null, context.getEventSink(),
                target.getClass().getSimpleName(), methods);
    }
}
