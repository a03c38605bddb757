/*
 * Holds a read-only map of string keys to Boolean flags, built from JSON via JsonMaps.parseMap and
 * written back out as a JSONObject.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValueMap {
    private Map<String, Boolean> values;

    public ValueMap() {
        values = Collections.emptyMap();
    }

    public ValueMap(Map<String, Boolean> rawValues) {
        // Copying before wrapping keeps later changes to rawValues out, and getValues hands out
        // only the read-only view.
        values = Collections.unmodifiableMap(new HashMap<>(rawValues));
    }

    public static ValueMap fromJson(JSONObject jsonObject) {
        return new ValueMap(JsonMaps.parseMap(jsonObject, Boolean.class));
    }

    public JSONObject toJson() {
        return new JSONObject(values);
    }

    public Map<String, Boolean> getValues() {
        return values;
    }
}
