/*
 * Base for config values, holding a type, a value and a default flag. toJson writes them under the
 * TYPE, VALUE and DEFAULT keys that ValueParser reads back, and equals and hashCode both work on
 * that JSON's string.
 */
package com.apptimize;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A value of the current config under a key: its type, its value and whether it is the default.
 */
abstract class VariableValue implements VariableEntry {
    static final String TYPE = "type";
    static final String VALUE = "value";
    static final String DEFAULT = "default";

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

    /**
     * Builds a fresh JSONObject on each call, so equals and hashCode reflect the fields as they
     * are now.
     */
    JSONObject toJson() {
        Map<String, Object> fields = new HashMap<>();
        fields.put(TYPE, this.type);
        fields.put(VALUE, this.value);
        fields.put(DEFAULT, this.isDefault);
        return new JSONObject(fields);
    }

    // Values are equal when their JSON is: a group's winning value is found among the values in use.
    @Override
    public boolean equals(Object other) {
        // Two values with the same type, value and default flag are equal. For example type int,
        // value 5 and default false on both sides give the same string, whatever other fields they
        // carry.
        return other instanceof VariableValue && toJson().toString().equals(((VariableValue) other).toJson().toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal values hash alike and can be used
        // as map keys.
        return toJson().toString().hashCode();
    }
}
