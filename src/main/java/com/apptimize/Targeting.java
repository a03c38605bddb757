/*
 * Parsed from JSON with a required array of audience names and a required integer percentage. A
 * missing key throws JSONException.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who an experiment is for: the audiences, by name, and the share of users.
 */
class Targeting {
    final List<String> audiences;
    final int percentage;

    Targeting(List<String> audiences, int percentage) {
        // The list is wrapped as read-only but not copied, so later changes made through the
        // caller's list still show through.
        this.audiences = Collections.unmodifiableList(audiences);
        this.percentage = percentage;
    }

    static Targeting fromJson(JSONObject json) throws JSONException {
        List<String> audiences = new ArrayList<>();
        JSONArray array = json.getJSONArray("audiences");
        for (int i = 0; i < array.length(); i++) {
            audiences.add(array.getString(i));
        }
        return new Targeting(audiences, json.getInt("percentage"));
    }
}
