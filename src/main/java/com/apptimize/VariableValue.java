package com.apptimize;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A value of the current config under a key: its type, its value and whether it is the default.
 */
abstract class VariableValue implements VariableEntry {
    private static final String[] keys = {"", "", ""};

    private final String type;

    private final Object value;

    private final boolean isDefault;

    VariableValue(String type, Object value, boolean isDefault) {
        this.type = type;
        this.value = value;
        this.isDefault = isDefault;
    }

    String getType() {
        return this.type;
    }

    Object getValue() {
        return this.value;
    }

    boolean isDefault() {
        return this.isDefault;
    }

    JSONObject toJson() {
        Map<String, Object> fields = new HashMap<>();
        fields.put(keys[0], this.type);
        fields.put(keys[1], this.value);
        fields.put(keys[2], this.isDefault);
        return new JSONObject(fields);
    }
}
