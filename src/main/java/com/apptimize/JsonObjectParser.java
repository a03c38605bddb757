/*
 * Parses a string into an org.json JSONObject; malformed text surfaces as the JSONException thrown
 * by its constructor.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectParser implements Parser<JSONObject> {
    @Override
    public JSONObject parse(String data) throws JSONException {
        return new JSONObject(data);
    }
}
