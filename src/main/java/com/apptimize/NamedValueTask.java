/*
 * A JSON payload of a fixed pair taken from the key table plus the stored value under a third key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedValueTask extends JsonPayload {
    private String value;
    private static final String[] keys;
    static {
        final String[] tmp = new String[3];
        tmp[2] = "";

        tmp[0] = "";

        tmp[1] = "";

        keys = tmp;

    }

    /**
     * The constructor is private, so instances can only be created inside this class.
     */
    private NamedValueTask(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Every instance emits this same constant pair beside its own value.
        jsonObject.put(keys[0], keys[1]);
        // A null value here makes JSONObject.put remove the key instead of writing it.
        jsonObject.put(keys[2], value);
        return jsonObject;
    }

    public String getValue() {
        return value;
    }
}
