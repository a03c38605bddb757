/*
 * Adds a chaining addHandler that registers a named method through DispatcherBuilder.register and
 * returns the same builder, so several handlers can be added in one expression.
 */
package com.apptimize;

import java.lang.reflect.Method;

// The dispatcher builder under the name that ConfigHolder uses.
class EventTrackerBuilder extends DispatcherBuilder {
    EventTrackerBuilder(ConfigHolder target) {
        super(target);
    }

    EventTrackerBuilder addHandler(String name, Method method) {
        register(name, method);
        return this;
    }
}
