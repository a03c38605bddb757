/*
 * Builder that registers named methods through the inherited register and returns itself, so calls
 * can be chained.
 */
package com.apptimize;

import java.lang.reflect.Method;

// The dispatcher builder under the name that EvaluationStateCache uses.
class MethodBinder extends DispatcherBuilder {
    MethodBinder(EvaluationStateCache target) {
        super(target);
    }

    MethodBinder bind(String name, Method method) {
        register(name, method);
        return this;
    }
}
