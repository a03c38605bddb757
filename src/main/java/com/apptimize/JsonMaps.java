/*
 * Reads org.json values into plain Java maps and lists, replacing nested objects with maps, arrays
 * with lists and JSON null with Java null. getMap and parseMap can keep only values of one
 * requested type and drop the rest without error. jsonEquals unwraps both sides the same way
 * before comparing them.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class JsonMaps {
    private JsonMaps() {
    }

    /**
     * optJSONObject gives null for a missing key or a non-object value, so either case yields an
     * empty, mutable map rather than null.
     */
    static <T> Map<String, T> getMap(String key, JSONObject json, Class<T> type) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? new HashMap<String, T>() : parseMap(object, type);
    }

    // The entries of the object whose values are of the type; numbers are widened to Long when asked.
    static <T> Map<String, T> parseMap(JSONObject json, Class<T> type) {
        Map<String, T> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            // Unwrapping comes first, so a nested object arrives as a Map and a JSON null as null;
            // null never passes isInstance, so keys holding null are always dropped, even by
            // toMap.
            Object value = unwrap(json.opt(key));
            // Example: with type Long, values 3 and 3.9 both become 3L; with type Integer, a value
            // the parser returned as a Long fails isInstance and is dropped.
            if (type == Long.class && value instanceof Number) {
                value = ((Number) value).longValue();
            }
            if (type.isInstance(value)) {
                map.put(key, type.cast(value));
            }
        }
        return map;
    }

    static Map<String, Object> toMap(JSONObject json) {
        return parseMap(json, Object.class);
    }

    static Object unwrap(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            // Nested objects go through parseMap with Object.class, which keeps every non-null
            // value and drops null ones.
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        return value;
    }

    static boolean jsonEquals(Object a, Object b) throws JSONException {
        // Both sides are unwrapped first, so a JSONObject and a Map with the same entries reach
        // numericEquals in the same form.
        return MiscUtils.numericEquals(unwrap(a), unwrap(b));
    }
}
