/*
 * Hook for a view setter: after the hooked method runs on a target, it looks up the target's
 * ViewBinding through the factory and reports which handler and method fired. Targets with no
 * binding are ignored, and the call arguments are not used.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;

// Tells the binding of a view that a hooked setter changed one of its properties.
class HandlerHook implements BiConsumer<Object, Object[]> {
    final BindingFactory factory;
    final ViewHandler<?, ?, ?> handler;
    final Method method;

    HandlerHook(BindingFactory factory, ViewHandler<?, ?, ?> handler, Method method) {
        this.factory = factory;
        this.handler = handler;
        this.method = method;
    }

    @Override
    public void accept(Object target, Object[] args) {
        ViewBinding binding = factory.bindingFor(target);
        if (binding != null) {
            binding.onMethodInvoked(handler, method);
        }
    }
}
