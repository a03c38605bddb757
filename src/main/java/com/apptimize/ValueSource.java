/*
 * Base for the sources a condition rule reads. Each subclass resolves a value from the condition
 * context. The name and JSON key set here are used for logging and serializing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a condition rule takes the value it tests: a named entry of the condition context.
 */
abstract class ValueSource {
    static final String TAG = ValueSource.class.getSimpleName();
    final String name;
    private final String jsonKey;

    ValueSource(String name, String jsonKey) {
        this.name = name;
        this.jsonKey = jsonKey;
    }

    abstract Object resolve(ConditionContext context);

    /**
     * By default no value counts as custom; a subclass overrides this to decide otherwise.
     */
    boolean isCustomValue(ConditionContext context) {
        return false;
    }

    void handleMissingValue() {
        Logger.verbose(TAG, getClass().getSimpleName() + " " + name);
    }

    /**
     * Writes the source as one entry, the JSON key mapped to the name: key attr and name age give
     * {attr: age}.
     */
    void writeTo(JSONObject json) throws JSONException {
        json.put(jsonKey, name);
    }
}
