/*
 * Rebuilds a config value from JSON. It reads the type, the value and the default flag, then picks
 * the subclass from which keys are present, checking for a method before a qualifier.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back a value written by {@link VariableValue#toJson()}: a code-block test's variant names its method,
 * a qualified value its qualifier.
 */
final class ValueParser {
    private ValueParser() {
    }

    /**
     * For example, {type: double, value: 3, default: true} with no method or qualifier key gives a
     * Variable whose value is the Double 3.0. A missing type key throws JSONException, a missing
     * value gives null, and a missing default gives false.
     */
    static VariableValue parse(JSONObject json, SdkContext context) throws JSONException {
        String type = json.getString(VariableValue.TYPE);
        Object value = json.opt(VariableValue.VALUE);
        if ("double".equals(type) && value instanceof Number) {
            value = ((Number) value).doubleValue(); // JSON reads a whole number as an Integer
        }
        boolean isDefault = json.optBoolean(VariableValue.DEFAULT);
        // JSON that holds both a method and a qualifier becomes a TestVariant, and its qualifier
        // is not read.
        if (json.has(TestVariant.METHOD)) {
            return new TestVariant(json.getString(TestVariant.TEST), json.getString(TestVariant.METHOD), isDefault, type, value);
        }
        if (json.has(QualifiedConfigEntry.QUALIFIER)) {
            return new QualifiedConfigEntry(type, value, isDefault, json.getString(QualifiedConfigEntry.QUALIFIER));
        }
        return new Variable(type, value, isDefault);
    }
}
