/*
 * Builds a JSON object from a config entry by putting the config's own JSON, the entry's key and
 * its value under the three fixed keys, in that order.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// The JSON form of a config entry.
class JsonWrapper extends JSONObject {
    private static final String[] keys = { "", "", "" };

    JsonWrapper(ConfigEntry entry) throws JSONException {
        put(keys[0], entry.config.toJson());
        put(keys[1], entry.key);
        put(keys[2], entry.value);
    }
}
