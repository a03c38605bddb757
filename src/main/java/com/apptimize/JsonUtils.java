/*
 * Converts in both directions between org.json trees and plain HashMap and ArrayList trees. It
 * does this by mutual recursion: jsonToMap and jsonToList pass each element through fromJson, and
 * mapToJson and listToJson pass each element through toJson. JSONObject.NULL and Java null map to
 * each other, and every other value passes through unchanged. readTimestamp reads a single long
 * field.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON into plain maps and lists (that can be sent between processes) and back.
 */
final class JsonUtils {
    private JsonUtils() {
    }

    static Map<Object, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<Object, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get throws JSONException for a missing key, but here the key comes from keys(), so
            // it is present.
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    static List<Object> jsonToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    static JSONObject mapToJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys are turned into strings with String.valueOf, so a null key becomes "null" and
            // keys with equal strings collide, the entry visited last winning.
            json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
        }
        return json;
    }

    static JSONArray listToJson(List<?> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.put(toJson(item));
        }
        return array;
    }

    static long readTimestamp(JSONObject json) throws JSONException {
        // getLong throws JSONException when the key is missing or its value cannot be read as a
        // number.
        return json.getLong("");
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return jsonToList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            return mapToJson((Map<?, ?>) value);
        }
        if (value instanceof List) {
            return listToJson((List<?>) value);
        }
        // Values that are neither Map nor List, including ones already in org.json form, are
        // stored exactly as given.
        return value == null ? JSONObject.NULL : value;
    }
}
