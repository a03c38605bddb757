/*
 * Serializes a payload into this JSON object: its flag items as an array of their JSON forms,
 * followed by its title and url.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The JSON form of a config payload.
class ConfigPayloadJson extends JSONObject {
    private static final String[] keys = { "", "", "" };

    ConfigPayloadJson(ConfigPayload payload) throws JSONException {
        JSONArray items = new JSONArray();
        for (Flags flags : payload.items) {
            items.put(flags.toJson());
        }
        put(keys[0], items);
        put(keys[1], payload.title);
        put(keys[2], payload.url);
    }
}
