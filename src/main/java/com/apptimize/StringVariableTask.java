/*
 * Resolves a String variable: the holder starts at defaultValue, a StringVariableFetchTask run via
 * TaskDispatcher.runSync may replace it, and the result is cast to String, so a non-String value
 * throws ClassCastException.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableTask extends Config<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVariableTask(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String compute() {
        final AtomicReference<Object> result = new AtomicReference<Object>(defaultValue);
        TaskDispatcher.runSync(new StringVariableFetchTask(this, result));
        return (String) result.get();
    }
}
