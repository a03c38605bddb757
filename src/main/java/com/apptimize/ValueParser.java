package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back a value written by {@link VariableValue#toJson()}.
 */
final class ValueParser {
    private static final String[] keys = {"", "", ""};

    private ValueParser() {
    }

    static VariableValue parse(JSONObject json, SdkContext context) throws JSONException {
        return new Variable(json.getString(keys[0]), json.get(keys[1]), json.getBoolean(keys[2]));
    }
}
