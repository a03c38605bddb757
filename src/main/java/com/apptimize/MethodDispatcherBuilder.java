package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of ExperimentManager2 that other processes may call, and builds their dispatcher.
 */
class MethodDispatcherBuilder {
    private final ExperimentManager2 target;
    private final Map<String, Method> methods = new HashMap<>();

    MethodDispatcherBuilder(ExperimentManager2 target) {
        this.target = target;
    }

    MethodDispatcherBuilder withMethod(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MethodDispatcher build(SdkContext context) {
        return new MethodDispatcher(target, context.getEventSink(), ExperimentManager2.class.getSimpleName(), methods);
    }
}
