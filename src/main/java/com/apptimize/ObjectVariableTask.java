/*
 * Resolves a variable's value: compute seeds a holder with defaultValue, runs an
 * ObjectVariableFetchTask given this task via TaskDispatcher.runSync, then returns the holder, so
 * the default comes back unless the fetch replaced it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ObjectVariableTask extends Config {
    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    ObjectVariableTask(Object defaultValue, ApptimizeVar apptimizeVar, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object compute() {
        final AtomicReference<Object> result = new AtomicReference<Object>(defaultValue);
        TaskDispatcher.runSync(new ObjectVariableFetchTask(this, result));
        return result.get();
    }
}
