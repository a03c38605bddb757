package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of StateManager that other processes may call, and builds their dispatcher.
 */
class DispatcherBuilder {
    private final StateManager target;
    private final Map<String, Method> methods = new HashMap<>();

    DispatcherBuilder(StateManager target) {
        this.target = target;
    }

    DispatcherBuilder register(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MethodDispatcher build(SdkContext context) {
        return new MethodDispatcher(target, context.getEventSink(), StateManager.class.getSimpleName(), methods);
    }
}
