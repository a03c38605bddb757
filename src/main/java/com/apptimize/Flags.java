/*
 * Wraps one JSON object without copying it and returns the same instance from toJson. listFromJson
 * wraps each array element in order and throws JSONException when an element is not an object.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant as the config resolves it, kept as its JSON.
 */
class Flags {
    static int mode;
    private final JSONObject json;

    Flags(JSONObject json) {
        this.json = json;
    }

    JSONObject toJson() {
        return json;
    }

    static List<Flags> listFromJson(JSONArray array) throws JSONException {
        List<Flags> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new Flags(array.getJSONObject(i)));
        }
        return list;
    }
}
