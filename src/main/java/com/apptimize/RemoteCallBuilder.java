package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of ExperimentManager that other processes may call, and builds their dispatcher.
 */
class RemoteCallBuilder {
    private final ExperimentManager target;
    private final Map<String, Method> methods = new HashMap<>();

    RemoteCallBuilder(ExperimentManager target) {
        this.target = target;
    }

    RemoteCallBuilder register(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MethodDispatcher build(SdkContext context) {
        return new MethodDispatcher(null, context.getEventSink(), ExperimentManager.class.getSimpleName(), methods);
    }
}
