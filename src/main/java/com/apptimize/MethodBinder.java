package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of EvaluationStateCache that other processes may call, and builds their dispatcher.
 */
class MethodBinder {
    private final EvaluationStateCache target;
    private final Map<String, Method> methods = new HashMap<>();

    MethodBinder(EvaluationStateCache target) {
        this.target = target;
    }

    MethodBinder bind(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MethodDispatcher build(SdkContext context) {
        return new MethodDispatcher(target, context.getEventSink(), EvaluationStateCache.class.getSimpleName(), methods);
    }
}
