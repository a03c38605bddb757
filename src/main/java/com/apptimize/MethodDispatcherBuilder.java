/*
 * Same chaining builder as MethodBinder: withMethod registers the name and method through
 * register, then returns this for the next call.
 */
package com.apptimize;

import java.lang.reflect.Method;

// The dispatcher builder under the name that ExperimentManager2 uses.
class MethodDispatcherBuilder extends DispatcherBuilder {
    MethodDispatcherBuilder(ExperimentManager2 target) {
        super(target);
    }

    MethodDispatcherBuilder withMethod(String name, Method method) {
        register(name, method);
        return this;
    }
}
