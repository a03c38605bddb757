/*
 * Converts between a JSONArray of objects and a list of variants, keeping element order both ways.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant that an evaluation gave this user.
 */
class ResolvedVariant extends Flags {
    ResolvedVariant(JSONObject json) {
        super(json);
    }

    static List<ResolvedVariant> fromJsonArray(JSONArray array) throws JSONException {
        List<ResolvedVariant> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, so one bad
            // element fails the whole array. An empty array gives an empty, mutable list.
            list.add(new ResolvedVariant(array.getJSONObject(i)));
        }
        return list;
    }

    static JSONArray toJsonArray(List<ResolvedVariant> list) {
        JSONArray array = new JSONArray();
        for (ResolvedVariant variant : list) {
            array.put(variant.toJson());
        }
        return array;
    }
}
