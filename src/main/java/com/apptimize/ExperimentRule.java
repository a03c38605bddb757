/*
 * Holds a ConfigPayload target and maps it to and from a JSON object with a single required
 * "target" key; fromJson throws JSONException when that key is missing or not an object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ExperimentRule {
    final ConfigPayload target;

    ExperimentRule(ConfigPayload target) {
        this.target = target;
    }

    static ExperimentRule fromJson(JSONObject json) throws JSONException {
        return new ExperimentRule(ConfigPayload.fromJson(json.getJSONObject("target")));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("target", target.toJson());
        return json;
    }
}
